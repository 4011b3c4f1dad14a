/*
 * Lists the files in the app's audio directory, newest first, and lets the user mark and delete
 * them. LoadAudioTask reads and sorts the directory on a worker thread, then on the main thread
 * refills selectedItems with one false entry per file and hands the list to AudioFileAdapter,
 * which was built with that same map, so map keys and adapter positions must stay in step. Loads
 * start in onCreate once storage reading is allowed, after a granted permission request, and on
 * refresh or ad-removed broadcasts. selectionText enters selection mode, noButton leaves it, and
 * yesButton deletes the marked files after a confirmation dialog.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.bass.adapter.AudioFileAdapter;
import com.lordavia.bass.sound.FileStorage;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.service.SplashAdManager;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.core.service.AdListener;
import com.lordavia.core.service.ILordaViaBannerAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AudioListActivity extends BaseActivity implements View.OnClickListener {

    private TextView emptyText, selectionText, selectionNoText;
    /**
     * Marks per list position, keyed 0 to n-1 in the order the adapter holds the files; showFiles
     * rebuilds it on every load and the delete handler rebuilds it after removing files.
     */
    private HashMap<Integer, Boolean> selectedItems = new HashMap<>();

    private RecyclerView audioRecycler;
    private AudioFileAdapter audioAdapter;

    private LinearLayout adLayout;
    private ILordaViaBannerAdView bannerAd;

    /**
     * Both actions reload the list; the ad-removed action also hides the view with id ad if the
     * layout has one. It is registered in onCreate and unregistered in onDestroy through
     * BroadcastHelper.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.ACTION_REFRESH)) {
                // THREAD_POOL_EXECUTOR lets loads run in parallel instead of queuing on
                // AsyncTask's serial executor; overlapping loads each post their result, so the
                // last one to finish decides what is shown.
                new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equals(BroadcastHelper.ACTION_AD_REMOVED)) {
                new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                View adView = findViewById(R.id.ad);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    };
    ViewGroup floatAdLayout;
    private Button yesButton;
    private Button noButton;
    private LinearLayout selectLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        findViewById(R.id.back).setOnClickListener(this);

        floatAdLayout = (ViewGroup)findViewById(R.id.floatAd);

        // The listener only reveals floatAdLayout once an ad has loaded; failures, clicks and
        // closing need no handling here.
        SplashAdManager.getInstance().showSplashSometimes(floatAdLayout, new AdListener() {
            @Override
            public void onAdLoaded() {
                floatAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(String message) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        audioRecycler = (RecyclerView)findViewById(R.id.audioListView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        emptyText=(TextView)findViewById(R.id.audio_null);
        audioRecycler.setLayoutManager(layoutManager);

        // The adapter receives a reference to the same selectedItems map that this activity reads
        // and rebuilds, not a copy.
        audioAdapter = new AudioFileAdapter(this,selectedItems,this);
        audioRecycler.setAdapter(audioAdapter);

        selectionText = (TextView) findViewById(R.id.selection);
        selectionNoText = (TextView) findViewById(R.id.selection_no);

        yesButton = (Button) findViewById(R.id.ly_btn_yes);
        noButton = (Button) findViewById(R.id.ly_btn_no);
        selectLayout = (LinearLayout) findViewById(R.id.select_view);

        selectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedItems holds one entry per loaded file, so nothing happens while the list
                // is empty; otherwise the confirm and cancel controls appear, the deselect label
                // replaces this one, and the adapter switches to check mode 1 with every row
                // marked.
                if(selectedItems.size()>0){
                    yesButton.setVisibility(View.VISIBLE);
                    noButton.setVisibility(View.VISIBLE);
                    selectionNoText.setVisibility(View.VISIBLE);
                    selectionText.setVisibility(View.GONE);
                    selectLayout.setVisibility(View.VISIBLE);
                    audioAdapter.setCheckMode(1);
                    audioAdapter.selectAll();
                }
            }
        });
        selectionNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears all marks but stays in check mode, so the confirm and cancel buttons
                // remain visible.
                selectionNoText.setVisibility(View.INVISIBLE);
                selectionText.setVisibility(View.VISIBLE);
                audioAdapter.deselectAll();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode: hides the controls, clears the marks and returns the
                // adapter to check mode 0.
                yesButton.setVisibility(View.GONE);
                noButton.setVisibility(View.GONE);
                selectionText.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.GONE);
                selectionNoText.setVisibility(View.INVISIBLE);
                audioAdapter.deselectAll();
                audioAdapter.setCheckMode(0);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(AudioListActivity.this).setMessage(R.string.deleteDialog).setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectionText.setVisibility(View.VISIBLE);
                        selectionNoText.setVisibility(View.INVISIBLE);
                        // j walks the original positions while index follows the adapter's current
                        // positions. A deleted file is removed from the adapter at index, so the
                        // next file shifts into index and index stays put; a kept or unmarked file
                        // advances index. Example with files A, B, C marked true, false, true: j=0
                        // deletes A (adapter B, C, index 0), j=1 moves index to 1, and j=2 deletes
                        // C at index 1, leaving B.
                        int allcount = selectedItems.size();
                        int index = 0;
                        for (int j = 0; j < allcount; j++) {
                            if (selectedItems.get(j)) {
                                if(index < audioAdapter.getItemCount()) {
                                    File file = audioAdapter.getItem(index);
                                    // A file that cannot be deleted stays listed.
                                    if(file != null && file.delete()) {
                                        selectedItems.remove(j);

                                        audioAdapter.removeItem(index);
                                    }else index++;
                                } else break;
                            }else ++index;
                        }
                        // Removed keys leave gaps, so the map is rebuilt as keys 0 to count-1, all
                        // false, to match the remaining rows; in the example keys 0 and 2 were
                        // removed, one entry remains, and it becomes {0: false}.
                        int count = selectedItems.size();
                        selectedItems.clear();
                        for(int k = 0;k< count;k++){
                            selectedItems.put(k,false);
                        }
                        Toast.makeText(AudioListActivity.this, getResources().getString(R.string.delete_ly), Toast.LENGTH_SHORT).show();
                        audioAdapter.setCheckMode(0);
                        yesButton.setVisibility(View.GONE);
                        noButton.setVisibility(View.GONE);
                        selectLayout.setVisibility(View.GONE);
                    }
                }).setNegativeButton(R.string.delete_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btn_color1));

            }
        });
        BroadcastHelper.register(refreshReceiver);

        // Before Android 6.0 storage permission is granted at install, so the list loads at once;
        // from 6.0 it loads here only if already granted, otherwise after
        // onRequestPermissionsResult answers request code 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
            }else {
                new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }else {
            new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showEmptyView(boolean showEmpty) {
        if(showEmpty){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLayout == null) {
            return;
        }
        SharedPreferences spf = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
        long noAdExpireTime = spf.getLong("KEY_NO_AD_EXPIRE",-1);

        // The banner container shows only when a banner exists, the no-ad expiry time is unset
        // (-1) or already past, and the remove-ad purchase flag is false; an expiry one hour ahead
        // keeps it hidden for that hour.
        if(bannerAd != null && (noAdExpireTime == -1 || System.currentTimeMillis() >= noAdExpireTime) && !spf.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
        if(bannerAd != null) bannerAd.resume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(bannerAd != null) bannerAd.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so broadcasts stop reaching a destroyed
        // activity.
        BroadcastHelper.unregister(refreshReceiver);

        if(bannerAd != null) bannerAd.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.lordavia.core.service.analytics.Analytics.getInstance().onPageStart("音频列表界面");
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    private class LoadAudioTask extends AsyncTask<String,Integer,List<File>>{

        @Override
        protected List<File> doInBackground(String... params) {
            return loadFiles(params);
        }

        /**
         * Keeps only regular files whose name does not contain ".temp" anywhere, so subdirectories
         * are left out. listFiles returns null when the path is not a directory or cannot be read,
         * and that yields an empty list.
         */
        protected List<File> loadFiles(String... files) {
            File filesDir = FileStorage.getAudioDir(AudioListActivity.this);
            File[] audios = filesDir.listFiles();
            List<File> resultList = new ArrayList<>();

            if(audios != null) {
                for(final File f : audios) {
                    if(f.isFile() && !f.getName().contains(".temp")) {
                        resultList.add(f);
                    }
                }
            }
            // 按修改时间从新到旧排序
            Collections.sort(resultList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareByModified((File)o1, (File)o2);
                }
                // Returns -1 when file1 is newer, so later modification times sort first; files
                // with equal times keep their listing order because Collections.sort is stable.
                public int compareByModified(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified())
                        return -1;
                    else if (file1.lastModified() == file2.lastModified())
                        return 0;
                    else
                        return 1;
                }
            });

            return resultList;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            showFiles(files);
        }

        /**
         * Runs on the main thread after loading. The map is reset to one false entry per file
         * before the adapter gets the list; an empty result calls the adapter's showEmpty and
         * reveals emptyText instead.
         */
        protected void showFiles(List<File> files) {
            List<File> temp = new ArrayList<>();
            temp.addAll(files);
            selectedItems.clear();
            for (int i = 0; i < temp.size(); i++){
                selectedItems.put(i,false);
            }
            if(temp.size()>0) {
                audioAdapter.setFiles(temp);
                showEmptyView(false);
            }else {
                audioAdapter.showEmpty("");
                showEmptyView(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request can deliver empty arrays; then nothing loads and the activity
        // stays open.
        if(permissions.length <= 0 || grantResults.length <= 0) return;

        switch (requestCode) {
            case 20:
                // Code 20 matches the request made in onCreate; a refusal finishes the activity.
                if(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the same view changes as noButton, leaving selection mode with no marks and check
     * mode 0.
     */
    public void resetSelection(){
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        selectionText.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        selectionNoText.setVisibility(View.INVISIBLE);
        audioAdapter.deselectAll();
        audioAdapter.setCheckMode(0);
        int count = selectedItems.size()-1;
        selectedItems.clear();
        for(int k = 0;k<count;k++){
            selectedItems.put(k,false);
        }
    }
}
