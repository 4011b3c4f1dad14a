/*
 * Lists audio files as rows in an ad-mixing list adapter, showing each file's name and
 * last-modified time and a check box for multi-selection. Check state lives in a map from row
 * position to Boolean that the adapter shares with its caller. The check box listener writes to
 * that map, binding reads it, and selectAll and deselectAll rewrite it in bulk before rebinding
 * every row. Tapping a row opens a confirmation dialog; confirming deletes the file, removes its
 * row and asks the list activity to reset its selection. setCheckMode shows or hides the check
 * boxes.
 */
package com.lordavia.bass.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.bass.AudioListActivity;
import com.lordavia.bass.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.adapter.BaseAdAdapter;
import com.lordavia.common.service.NativeAdManager;
import com.lordavia.common.service.PageSwitchAdManager;
import com.lordavia.common.widget.ConfirmDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AudioFileAdapter extends BaseAdAdapter<File> {
    private static final int VIEW_TYPE_AUDIO = 2;
    private Activity activity;
    private AudioListActivity listActivity;
    public int checkMode;
    /**
     * Shared with the caller and keyed by the adapter position captured when a row was bound; when
     * binding, a missing key counts as unchecked.
     */
    private HashMap<Integer, Boolean> checkedStates;

    /**
     * The raw HashMap reference is stored as passed, so the caller sees every change made here.
     * The activity must also be a BaseActivity, because the delete dialog casts it. Ad settings
     * are set here, before any binding happens.
     */
    public AudioFileAdapter(Activity activity, HashMap states, AudioListActivity listActivity) {
        super(activity);
        adInterval = 8;
        adSize = NativeAdManager.cardAdSize;
        xiaomiAd = MyApp.isXiaomiChannel();
        this.activity = activity;
        this.checkedStates = states;
        this.listActivity = listActivity;
    }

    /**
     * Only rows of view type 2 get the file-specific binding. Every row, ad or audio, then goes
     * through the base class binding at the end.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Set again on every bind, so the base binding below always sees an interval of 8.
        adInterval = 8;
        if (holder.getItemViewType() == VIEW_TYPE_AUDIO) {
            final AudioViewHolder viewHolder = (AudioViewHolder) holder;
            final File file = this.getItem(position);

            viewHolder.fileName.setText(file.getName());
            // Formats lastModified in the device's default locale as year-month-day
            // hours:minutes:seconds. A file that no longer exists reports 0, so it shows the
            // epoch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date curDate = new Date(file.lastModified());
            String date = formatter.format(curDate);
            viewHolder.createTime.setText(activity.getResources().getString(R.string.create_time, date));
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the file up again by the holder's current adapter position rather than
                    // the bound one, so the dialog still targets this row's file after earlier
                    // rows were removed.
                    final File file = AudioFileAdapter.this.getItem(viewHolder.getAdapterPosition());

                    // The content handed back on confirm is treated as a path and deleted. On both
                    // confirm, whatever the delete result, and cancel, a page-switch ad is offered
                    // unless the app is ad-free.
                    ConfirmDialog confirmDialog = new ConfirmDialog((BaseActivity) activity, 2, file.getPath(), new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm(String content) {
                            File delFile = new File(content);
                            // If the delete fails, no toast appears and the row stays in the list.
                            if (delFile.delete()) {
                                Toast.makeText(activity,activity.getResources().getString(R.string.delete_succeed, delFile.getName()),Toast.LENGTH_SHORT).show();
                                // The row is removed at the holder's current position, and only
                                // then is the list activity told to reset its selection.
                                AudioFileAdapter.this.removeItem(viewHolder.getAdapterPosition());
                                listActivity.resetSelection();
                            }
                            if(!MyApp.isAdFree())PageSwitchAdManager.getInstance().showAdIfAllowed(activity);
                        }
                        @Override
                        public void onCancel() {
                            if(!MyApp.isAdFree())PageSwitchAdManager.getInstance().showAdIfAllowed(activity);
                        }
                    });
                    confirmDialog.show();
                }
            });
            // Attached before the setChecked calls below, so any state change they trigger is
            // recorded under this row's position. If the previous listener were still attached, it
            // would write the recycled view's old position instead.
            viewHolder.deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedStates.put(position,true);
                    }else{
                        checkedStates.put(position,false);
                    }
                }
            });
            // Mode 0 hides the box. setCheckMode stores every other mode as 1, which shows it.
            if (checkMode == 0) {
                viewHolder.deleteCheck.setVisibility(View.GONE);

            } else {
                viewHolder.deleteCheck.setVisibility(View.VISIBLE);
            }

            // A position with no entry shows unchecked, whatever the recycled view last had.
            if (checkedStates.get(position) != null) {
                if ( checkedStates.get(position)) {

                    viewHolder.deleteCheck.setChecked(true);
                } else {
                    viewHolder.deleteCheck.setChecked(false);
                }
            } else {
                viewHolder.deleteCheck.setChecked(false);
            }


        }
        super.onBindViewHolder(holder,position);
    }

    /**
     * The audio view type inflates audio_item; every other type is built by the base class.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_AUDIO ? new AudioViewHolder(this.inflater.inflate(R.layout.audio_item, parent, false)) : super.onCreateViewHolder(parent, viewType);
    }

    public int getItemViewType(int position) {
        // A position whose item is null gets the base class's view type, so it is never bound as a
        // file row.
        return this.getItem(position) != null ? VIEW_TYPE_AUDIO : super.getItemViewType(position);
    }

    /**
     * Looks up the row's views once, when the holder is created. The icon background is fixed to
     * the music drawable here, so binding never sets it.
     */
    private static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView createTime;
        ImageView icon;
        View rootView;
        RelativeLayout layout;
        CheckBox deleteCheck;

        AudioViewHolder(View itemView) {
            super(itemView);
            this.fileName = (TextView) itemView.findViewById(R.id.fileName);
            this.createTime = (TextView) itemView.findViewById(R.id.fileCreateTime);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.icon.setBackgroundResource(R.drawable.type_music);
            this.rootView = itemView;
            this.deleteCheck = (CheckBox) itemView.findViewById(R.id.delete);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.ly_rl);
        }
    }

    @Override
    protected int getLayoutResId() {
        // Returns the standard express ad layout only when both MyApp checks are false; otherwise
        // it returns the alternative express layout.
        return !MyApp.isXiaomiChannel() && !MyApp.usesXiaomiAdLayout() ? R.layout.express_ad_view_item : R.layout.express_xiaomi_ad_view_item;
    }
    public void setCheckMode(int mode) {
        if (mode == 0) {
            checkMode = 0;
        } else {
            checkMode = 1;
        }
        // Rebinds every row so each check box picks up the new visibility.
        notifyDataSetChanged();
    }


    /**
     * New keys are consecutive integers starting at the map size, ten first and then one for each
     * row still missing. This assumes the existing keys are 0..size-1.
     */
    public void selectAll() {

        // Existing entries are switched to true first; entries holding null are left as they are.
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
        // Example: with 5 entries, 20 items and adCount 2, the ten-key loop leaves keys 0..14
        // (size 15). Since 15 <= 20, num = 20 + 2 - 15 = 7 and keys 15..21 are added, 22 in all.
        // If the size already exceeds getItemCount, nothing more is added.
        if(checkedStates.size()<=getItemCount()){
            int num = getItemCount()+adCount - checkedStates.size();
            for (int i = 0; i < num; i++) {
                checkedStates.put(listCount + i, true);
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Clears every existing entry, then pads with false entries only up to getItemCount, without
     * selectAll's ten extra keys or ad count. For example, 5 entries and 20 items add keys 5..19.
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

}
