/*
 * Lists recorded audio files, newest first, and lets the user select and delete them in bulk.
 * FileLoadTask reads the record folder on a pool thread and hands the sorted list to
 * PlayerFileAdapter on the main thread. It runs at creation once read permission is available, and
 * again when refreshReceiver gets a refresh or ad-removed broadcast. checkedStates maps each list
 * position to a checked flag and is passed to the adapter's constructor. showFiles, the delete
 * dialog and resetSelection rebuild it with keys 0 to n-1. The selection buttons switch the
 * adapter between check mode 1 and normal mode 0.
 */
package com.lordavia.bass;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.bass.sound.FileStorage;
import com.lordavia.bass.adapter.PlayerFileAdapter;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.service.SplashAdManager;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.core.service.AdListener;
import com.lordavia.core.service.ILordaViaBannerAdView;
import com.lordavia.core.service.analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlayerListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout adContainer;
    private TextView emptyView;
    ViewGroup floatAdContainer;
    private ILordaViaBannerAdView bannerAd;

    private RecyclerView playerList;
    private PlayerFileAdapter adapter;
    /**
     * Position to checked flag, one entry per listed file. The same map object is given to the
     * adapter, so it must be cleared and refilled, never replaced.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    private TextView selectionText;
    private TextView cancelSelectionText;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout selectionBar;



    /**
     * Both actions reload the file list. The ad-removed action also hides the view with id ad when
     * the layout has one.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(BroadcastHelper.ACTION_REFRESH)){
                new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else if(intent.getAction().equals(BroadcastHelper.ACTION_AD_REMOVED)){
                new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                View adView = findViewById(R.id.ad);
                if(adView != null){
                    adView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);

        findViewById(R.id.back).setOnClickListener(this);

        floatAdContainer = (ViewGroup) findViewById(R.id.floatAd);
        // The container is only made visible once an ad has loaded.
        SplashAdManager.getInstance().showSplashSometimes(floatAdContainer, new AdListener() {
            @Override
            public void onAdFailed(String e) {

            }

            @Override
            public void onAdLoaded() {
                floatAdContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        /*获取主界面列表的View*/
        playerList = (RecyclerView) findViewById(R.id.playerListView);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        emptyView = (TextView) findViewById(R.id.player_null);
        linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        playerList.setLayoutManager(linearLayoutManager);
        /*PlayerFileAdapter 设置适配器*/
        adapter = new PlayerFileAdapter(PlayerListActivity.this, checkedStates, PlayerListActivity.this);
        playerList.setAdapter(adapter);

        selectionText = (TextView) findViewById(R.id.selection);
        cancelSelectionText = (TextView) findViewById(R.id.selection_no);
        confirmButton = (Button) findViewById(R.id.ly_btn_yes);
        cancelButton = (Button) findViewById(R.id.ly_btn_no);
        selectionBar = (LinearLayout) findViewById(R.id.select_view);

        // Enters check mode only when there is at least one file. It shows the confirm, cancel and
        // deselect controls, then checks every item.
        selectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedStates.size() > 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelSelectionText.setVisibility(View.VISIBLE);
                    selectionBar.setVisibility(View.VISIBLE);
                    selectionText.setVisibility(View.GONE);
                    adapter.setCheckMode(1);
                    adapter.selectAll();
                }
            }
        });
        // Unchecks all items but keeps check mode and the confirm and cancel buttons visible.
        cancelSelectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSelectionText.setVisibility(View.INVISIBLE);
                selectionText.setVisibility(View.VISIBLE);
                adapter.deselectAll();
            }
        });
        // Leaves selection entirely: hides the bar, unchecks all items and returns the adapter to
        // mode 0.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectionBar.setVisibility(View.GONE);
                selectionText.setVisibility(View.VISIBLE);
                cancelSelectionText.setVisibility(View.INVISIBLE);
                adapter.deselectAll();
                adapter.setCheckMode(0);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The dialog's positive button deletes every checked file that can be deleted. The
                // negative button only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(PlayerListActivity.this)
                        .setMessage(R.string.deleteDialog)
                        .setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                selectionText.setVisibility(View.VISIBLE);
                                cancelSelectionText.setVisibility(View.INVISIBLE);

                                // i walks the original positions, while adapterIndex indexes the
                                // adapter's current list. A deleted item shifts later items down,
                                // so adapterIndex stays put. Example: flags [true, false, true] over
                                // A, B, C. At i=0 A is deleted and the list becomes B, C. At i=1
                                // adapterIndex becomes 1. At i=2 the item at index 1, C, is deleted.
                                int listsize = checkedStates.size();
                                int adapterIndex = 0;
                                for(int i = 0; i < listsize; i ++){
                                    if(checkedStates.get(i)){
                                        // Stops once adapterIndex passes the end of the shrinking
                                        // adapter list.
                                        if (adapterIndex >= (adapter.getItemCount())) {
                                            break;
                                        }
                                        File file = adapter.getItem(adapterIndex);
                                        // A file that cannot be deleted stays listed.
                                        if(file != null && file.delete()){
                                            checkedStates.remove(i);
                                            adapter.removeItem(adapterIndex);
                                        }else{
                                            adapterIndex++;
                                        }
                                    }else{
                                        adapterIndex ++;
                                    }
                                }

                                // The map now holds one entry per file still listed. It is rebuilt
                                // with keys 0 to n-1, all false. For example, 5 files with 2
                                // deleted give keys 0 to 2, matching the adapter's new positions.
                                int remainingCount = checkedStates.size();
                                checkedStates.clear();
                                for(int i=0; i<remainingCount; i++){
                                    checkedStates.put(i, false);
                                }
                                // Returns the adapter to normal mode after deletion, whether or
                                // not every checked file was removed.
                                adapter.setCheckMode(0);
                                Toast.makeText(PlayerListActivity.this, getResources().getString(R.string.delete_ly), Toast.LENGTH_SHORT).show();

                                confirmButton.setVisibility(View.GONE);
                                cancelButton.setVisibility(View.GONE);
                                selectionBar.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton(R.string.delete_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                // Styled after show(), since the dialog's buttons only exist once it is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btn_color1));

            }
        });

        // Unregistered in onDestroy.
        BroadcastHelper.register(refreshReceiver);
        // On API 23 and later without read permission, loading waits for
        // onRequestPermissionsResult with request code 20. Otherwise the files load at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        }else{
            new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void setEmptyVisible(boolean visible){
        if(visible) {
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns early while no ad container is set.
        if (adContainer == null) {
            return;
        }
        // 隐藏广告
        SharedPreferences sp = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        long time = sp.getLong("KEY_NO_AD_EXPIRE", -1);
        // Hides the banner when there is no ad, when a stored no-ad expiry time is still in the
        // future, or when the remove-ad purchase flag is set. An expiry of -1 means none was
        // stored.
        if (bannerAd == null || (time != -1 && (System.currentTimeMillis() < time)) || sp.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (bannerAd != null) {
            bannerAd.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregister(refreshReceiver);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().onPageStart("音频列表界面");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * 申请权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 20 is handled. A denied read permission finishes the activity, since
        // no list can be shown.
        if (permissions.length > 0 && grantResults.length > 0) {
            if(requestCode == 20){
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Loads the file list on a pool thread and shows it on the main thread.
     */
    private class FileLoadTask extends AsyncTask<String, Integer, List<File>> {
        @Override
        protected List<File> doInBackground(String... params) {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(List<File> files) {

            showFiles(files);
        }

        /**
         * Keeps regular files only, skipping subfolders. A null listing, such as for a missing
         * folder, yields an empty list.
         */
        protected List<File> loadFiles(String[] params) {
            File folder = FileStorage.getRecordDir(PlayerListActivity.this);
            File[] listedFiles = folder.listFiles();
            List<File> filesList = new ArrayList<>();
            if(listedFiles != null){
                for(File file:listedFiles){
                    if(file.isFile()){
                        filesList.add(file);
                    }
                }
            }


            // Orders by lastModified, descending. For example, files modified at times 30, 10 and
            // 20 end up as 30, 20, 10, and equal times compare as 0.
            Collections.sort(filesList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File)o1, (File)o2);
                }

                public int compareFiles(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() == file2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            return filesList;
        }

        /**
         * Refills checkedStates with one false flag per file before the adapter sees the list, so
         * positions and flags line up. An empty result shows the empty-list text instead.
         */
        protected void showFiles(List<File> files) {
            List<File> list = new ArrayList<>();
            list.addAll(files);

            checkedStates.clear();
            for (int i = 0; i < list.size(); i++) {
                checkedStates.put(i, false);
            }
            if (list.size() > 0) {
                adapter.setFiles(list);
                setEmptyVisible(false);
            } else {
                adapter.showEmpty("");
                setEmptyVisible(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the first back press. Repeated key events fall through to the default
        // handling.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves selection mode and rebuilds checkedStates with one entry fewer than it had.
     */
    public void resetSelection(){
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        selectionBar.setVisibility(View.GONE);
        selectionText.setVisibility(View.VISIBLE);
        cancelSelectionText.setVisibility(View.INVISIBLE);
        adapter.deselectAll();
        adapter.setCheckMode(0);
        // Keys 0 to size-2, all false. For example, 5 entries become keys 0 to 3.
        int remainingCount = checkedStates.size() - 1;
        checkedStates.clear();
        for(int i=0; i<remainingCount; i++){
            checkedStates.put(i, false);
        }
    }
}
