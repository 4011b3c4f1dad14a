/*
 * Shows a fixed array of names as one text row each; tapping a row calls
 * MainActivity.playSongByIndex with that row's index.
 */
package com.lordavia.bass.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.R;

public class MainMenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private String[] names;
    private MainActivity activity;
    /**
     * The array is kept by reference, so edits to its contents show after a rebind. A null array
     * makes getItemCount throw.
     */
    public MainMenuAdapter(Context context, String[] names, MainActivity activity)  {
        this.context = context;
        this.names = names;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.local_music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MainMenuViewHolder viewHolder = (MainMenuViewHolder) holder;
        viewHolder.nameView.setText(names[position]);
        // The listener is replaced on each bind, so a recycled row plays the song at the index it
        // now displays.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playSongByIndex(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count equals the array length, so every index handed to playSongByIndex falls within
        // names.
        return names.length;
    }

    /**
     * Reuses the local_music_item layout and keeps only the fileName text view.
     */
    class MainMenuViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public MainMenuViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.fileName);
        }
    }
}
