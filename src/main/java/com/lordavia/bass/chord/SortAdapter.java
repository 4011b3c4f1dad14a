/*
 * Binds one text row per category name and marks only the row at checkedPosition as selected; taps
 * go to the RvListener, and the screen moves the mark with setCheckedPosition. checkedPosition
 * starts at 0, so the first row is selected until it is told otherwise.
 */
package com.lordavia.bass.chord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.bass.R;

import java.util.List;

/**
 * The category list of the chord screen; the checked row is shown selected.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> {
    private LayoutInflater inflater;
    private List<String> names;
    private RvListener listener;
    private int checkedPosition;

    public SortAdapter(Context context, List<String> names, RvListener listener) {
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.listener = listener;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        // Both the old and the new checked rows need rebinding, so every row is redrawn rather
        // than tracking the previous position.
        notifyDataSetChanged();
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SortHolder(inflater.inflate(R.layout.sort_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        holder.name.setText(names.get(position));
        holder.name.setSelected(position == checkedPosition);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    class SortHolder extends RecyclerView.ViewHolder {
        TextView name;

        SortHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_sort);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both arguments carry the holder's adapter position read at tap time, so a
                    // recycled holder reports the row it shows now.
                    listener.onItemClick(getAdapterPosition(), getAdapterPosition());
                }
            });
        }
    }
}
