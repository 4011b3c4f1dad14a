/*
 * Shows 17 fixed rows, each labelled with the chord and fret strings around a number from 2 to 18,
 * and marks the selected row with a check icon. The check flags live in a list shared with
 * LocationActivity. Tapping a row clears every flag, reports position + 2 to the activity, sets
 * that row's flag and rebinds all rows.
 */
package com.lordavia.bass.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.bass.LocationActivity;
import com.lordavia.bass.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter {
    private Context context;
    private LocationActivity activity;
    /**
     * Must hold at least 17 entries, all non-null: binding reads one per row, and unboxing a null
     * Boolean throws.
     */
    private List<Boolean> checkStates;

    public LocationAdapter(Context context, List<Boolean> checkStates, LocationActivity activity) {
        this.context = context;
        this.checkStates = checkStates;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(context).inflate(R.layout.location_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        LocationViewHolder viewHolder = (LocationViewHolder) holder;
        // The label number is position + 2, so position 0 shows 2 and position 16 shows 18.
        viewHolder.nameView.setText(context.getResources().getString(R.string.chord) + (position + 2) + context.getResources().getString(R.string.fret));
        if(checkStates.get(position)) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing everything before setting the tapped row leaves exactly that row's flag
                // true.
                for (int i = 0; i < checkStates.size(); i++) {
                    checkStates.set(i, false);
                }
                // The activity receives the label number, not the list index; tapping position 3
                // reports 5.
                activity.setSelectedLocation(position + 2);
                checkStates.set(position,true);
                // A full rebind is needed because the previously checked row, wherever it is, must
                // hide its icon.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at 17 rows whatever the size of the flag list.
        return 17;
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView checkIcon;
        private RelativeLayout itemLayout;
        public LocationViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.location_name);
            checkIcon = itemView.findViewById(R.id.location_check);
            itemLayout = itemView.findViewById(R.id.location_view);
        }
    }
}
