/*
 * Lists files in an ad-mixing adapter, showing each name, last-modified time and a multi-select
 * check box, with the same check-state scheme as the audio list. Tapping a row opens a two-item
 * menu. The first item reads the whole file into a string, puts it in an Intent for MainActivity
 * with result code 4 and finishes the activity. The second item deletes the file and removes its
 * row. The check map is shared with the caller and keyed by bound position; selectAll and
 * deselectAll fill it in bulk, and setCheckMode shows or hides the boxes.
 */
package com.lordavia.bass.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.PlayerListActivity;
import com.lordavia.bass.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.adapter.BaseAdAdapter;
import com.lordavia.common.service.NativeAdManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlayerFileAdapter extends BaseAdAdapter<File> {
    private static final int VIEW_TYPE_AUDIO = 2;
    private Activity activity;
    private PlayerListActivity listActivity;
    public int checkMode;
    /**
     * Shared with the caller and keyed by the position captured at bind time; a missing key shows
     * as unchecked.
     */
    private HashMap<Integer, Boolean> checkedStates;

    /**
     * The HashMap reference is stored as passed, so the caller observes every check change. Ad
     * settings are fixed here, before the first bind.
     */
    public PlayerFileAdapter(Activity activity, HashMap states, PlayerListActivity listActivity) {
        super(activity);
        adInterval = 8;
        xiaomiAd = MyApp.isXiaomiChannel();
        adSize = NativeAdManager.cardAdSize;
        this.activity = activity;
        this.checkedStates = states;
        this.listActivity = listActivity;

    }

    /**
     * menuItems is rebuilt on every bind of any row type, so it exists before any row can be
     * tapped. Its order must match the switch below: index 0 plays, index 1 deletes. After the
     * row-specific work, every row also goes through the base class binding.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = holder.getItemViewType();
        menuItems = new String[2];
        menuItems[0] = activity.getString(R.string.playmusic);
        menuItems[1] = activity.getString(R.string.delete);
        if (viewType == VIEW_TYPE_AUDIO) {
            final PlayerFileViewHolder viewHolder = (PlayerFileViewHolder) holder;
            final File file = this.getItem(position);

            viewHolder.nameView.setText(file.getName());
            // Formats lastModified in the default locale. A missing file reports 0 and so shows
            // the epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date curDate = new Date(file.lastModified());
            String date = formatter.format(curDate);
            viewHolder.createTime.setText(activity.getResources().getString(R.string.create_time, date));
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current adapter position, not the bound one, so the menu
                    // acts on the right file after earlier rows were removed.
                    final File file = PlayerFileAdapter.this.getItem(viewHolder.getAdapterPosition());
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped entry in menuItems.
                            switch (which) {
                                case 0: {
                                    // The whole file is read, decoded once, and sent as the
                                    // "player" extra. On FileNotFoundException or IOException the
                                    // trace is printed and nothing is sent.
                                    ByteArrayOutputStream songBuffer = new ByteArrayOutputStream();
                                    try {
                                        FileInputStream songInputStream = new FileInputStream(file.getPath());
                                        // Reads in 1024-byte chunks until read returns no more
                                        // bytes, collecting everything in memory.
                                        byte[] buffer = new byte[1024];
                                        int len;
                                        while ((len = songInputStream.read(buffer)) > 0) {
                                            songBuffer.write(buffer, 0, len);
                                        }
                                        songInputStream.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    // ByteArrayOutputStream.toString() decodes the bytes with the
                                    // platform's default charset.
                                    String playString = songBuffer.toString();
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putExtra("player", playString);
                                    // The "chord" flag is forwarded only when the activity showing
                                    // this list received it as true. A reader that defaults to
                                    // false sees no difference when the extra is absent.
                                    boolean isChord = activity.getIntent().getBooleanExtra("chord", false);
                                    if (isChord) {
                                        intent.putExtra("chord", isChord);
                                    }
                                    // Result code 4 and the Intent go back to whichever activity
                                    // started this one for a result; finish ends the list screen.
                                    activity.setResult(4, intent);
                                    activity.finish();
                                }
                                break;
                                case 1: {
                                    // If the delete fails, no toast appears and the row stays.
                                    // Unlike the audio list, no ad is offered on either path.
                                    if (file.delete()) {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.delete_succeed, file.getName()), Toast.LENGTH_SHORT).show();
                                        // The row is removed at the holder's current position,
                                        // then the list activity resets its selection.
                                        PlayerFileAdapter.this.removeItem(viewHolder.getAdapterPosition());
                                        listActivity.resetSelection();
                                    }
                                }
                                break;
                            }
                        }

                    };
                    builder.setItems(menuItems, clickListener);
                    builder.show();
                }
            });
            // Set before the setChecked calls below, so a state change they cause is stored under
            // this row's position, not under the position a recycled view last held.
            viewHolder.deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedStates.put(position, true);
                    } else {
                        checkedStates.put(position, false);
                    }
                }
            });

            // Mode 0 hides the box; setCheckMode turns any other mode into 1, which shows it.
            if (checkMode == 0) {
                viewHolder.deleteCheck.setVisibility(View.GONE);

            } else {
                viewHolder.deleteCheck.setVisibility(View.VISIBLE);
            }

            // A position with no entry shows unchecked, whatever the recycled view last had.
            if (checkedStates.get(position) != null) {
                if (checkedStates.get(position)) {

                    viewHolder.deleteCheck.setChecked(true);
                } else {
                    viewHolder.deleteCheck.setChecked(false);
                }
            } else {
                viewHolder.deleteCheck.setChecked(false);
            }


        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Any nonzero mode becomes 1. The full rebind makes every visible row update its check box
     * visibility.
     */
    public void setCheckMode(int mode) {
        if (mode == 0) {
            checkMode = 0;
        } else {
            checkMode = 1;
        }
        notifyDataSetChanged();
    }


    /**
     * New keys start at the map size, ten first and then one for each row still missing, which
     * assumes the existing keys are 0..size-1.
     */
    public void selectAll() {

        // Existing entries become true; entries holding null are skipped.
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue() != null) {

                entry.setValue(true);
            }
        }
        int listCount = checkedStates.size();

        for (int i = 0; i < 10; i++) {
            checkedStates.put(listCount + i, true);
        }

        // also mark the positions taken by ad rows, after the keys already there
        listCount = checkedStates.size();
        // Example: from an empty map with 12 items and adCount 1, the ten-key loop adds keys 0..9.
        // Since 10 <= 12, num = 12 + 1 - 10 = 3 and keys 10..12 follow, 13 in all.
        if(checkedStates.size()<=getItemCount()){
            int num = getItemCount()+adCount - checkedStates.size();
            for (int i = 0; i < num; i++) {
                checkedStates.put(listCount + i, true);
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Clears every existing entry, then pads with false up to getItemCount, with no ten-key step
     * and no ad count. With 25 entries and 20 items, only the values are cleared and nothing is
     * added.
     */
    public void deselectAll() {
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(false);
            }
        }
        int listCount = checkedStates.size();

        if(checkedStates.size()<=getItemCount()){
            int num = getItemCount() - checkedStates.size();
            for (int i = 0; i < num; i++) {
                checkedStates.put(listCount + i, false);
            }
        }

        notifyDataSetChanged();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The audio view type inflates audio_item; every other type is created by the base class.
        return viewType == VIEW_TYPE_AUDIO ? new PlayerFileViewHolder(this.inflater.inflate(R.layout.audio_item, parent, false)) : super.onCreateViewHolder(parent, viewType);
    }

    public int getItemViewType(int position) {
        // Positions whose item is null take the base class's view type and are never bound as
        // files.
        return this.getItem(position) != null ? VIEW_TYPE_AUDIO : super.getItemViewType(position);
    }

    /**
     * Looks up the row's views once. The icon background is fixed to the play drawable here, so
     * binding leaves it alone.
     */
    private static class PlayerFileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView createTime;
        ImageView icon;
        View rootView;
        RelativeLayout layout;
        CheckBox deleteCheck;

        PlayerFileViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.fileName);
            this.createTime = (TextView) itemView.findViewById(R.id.fileCreateTime);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.icon.setBackgroundResource(R.drawable.ic_play);
            this.rootView = itemView;
            this.layout = (RelativeLayout) itemView.findViewById(R.id.ly_rl);
            this.deleteCheck = (CheckBox) itemView.findViewById(R.id.delete);
        }
    }

    @Override
    protected int getLayoutResId() {
        // Picks the standard express ad layout only when both MyApp checks are false; otherwise it
        // picks the alternative express layout.
        return !MyApp.isXiaomiChannel() && !MyApp.usesXiaomiAdLayout() ? R.layout.express_ad_view_item : R.layout.express_xiaomi_ad_view_item;
    }

    /**
     * Package-private; filled on every bind and read by the row menu dialog when it is built.
     */
    String[] menuItems;
}
