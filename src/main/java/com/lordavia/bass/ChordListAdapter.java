/*
 * Supplies chord-name rows to a list view, each row with a name label and a remove button. Rows
 * are recycled through a view holder kept in each view's tag. A click on either the name or the
 * button reports the row's position to the OnRemoveClickListener given to the constructor, and
 * insertChord and removeChord change the name list and refresh the view.
 */
package com.lordavia.bass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChordListAdapter extends BaseAdapter {

    private Context context;
    private OnRemoveClickListener removeListener;
    private LayoutInflater inflater;
    private ArrayList<String> names = new ArrayList<>();
    FrameLayout.LayoutParams lp;

    public interface OnRemoveClickListener{

        public void onRemoveClick(View view, int index);
    }

    class ItemViewHolder {
        protected TextView nameView;
        protected ImageView removeButton;

        public ItemViewHolder(ImageView image, TextView textView){
            nameView = textView;
            removeButton = image;
        }
    }

    public ChordListAdapter(Context context, ArrayList<String> names, OnRemoveClickListener onRemoveClickListener) {
        // Keeps the caller's list object itself, so insertChord and removeChord also change the
        // caller's list, and the caller's own edits appear after notifyDataSetChanged.
        this.names = names;
        removeListener = onRemoveClickListener;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A single WRAP_CONTENT params object is applied to every remove button in getView.
        lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }


    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    public void insertChord(int pos, String name) {
        names.add(pos, name);
        notifyDataSetChanged();
    }

    public void removeChord(int pos) {
        // Negative positions such as -1 are ignored.
        if(pos < 0) {
            return;
        }
        names.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
           ItemViewHolder holder;
            if(view == null) {
                view = inflater.inflate(R.layout.item, null);
                holder = new ItemViewHolder(
                                (ImageView) view.findViewById(R.id.remove_chords_bt),
                                (TextView) view.findViewById(R.id.chords_name_textview)
                );
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder)view.getTag();
            }

            holder.nameView.setText(names.get(position));
            holder.removeButton.setBackgroundResource(R.drawable.remove_chords);
            holder.removeButton.setLayoutParams(lp);


            // Listeners are set again on every bind, replacing those of a recycled row, so a click
            // reports the position of the row currently shown.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeListener.onRemoveClick(v, position);
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeListener.onRemoveClick(v, position);
                }
            });
        return view;
    }
}
