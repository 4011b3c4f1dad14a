/*
 * Supplies chord-name strings to an AdapterView, drawing each as a text label whose background
 * marks the selected row. insertItem and removeItem change the list, and setSelectedPosition
 * changes the shared selected, selectState and toggled fields; each then calls
 * notifyDataSetChanged, and getView reads those fields to pick chord_selected or chord_button for
 * each row.
 */
package com.lordavia.bass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChordAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Position drawn as selected; it starts at 0, so the first row shows the selected background
	 * before any call to setSelectedPosition.
	 */
	private int selected;
        private int selectState     = 0; //1: 同一项被连续选中两次
        private Context context;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private boolean enabled;

	private boolean toggled;


	ArrayList<String> items = new ArrayList<String>();
	/**
	 * Keeps the caller's list itself, so insertItem and removeItem change that same list.
	 */
	public ChordAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		itemParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
        
        public void insertItem(int pos, String item)  {  
            items.add(pos, item);  
            this.notifyDataSetChanged();  
        }  
        public void removeItem(int pos)  {
            // A negative pos is ignored; an index at or past the end still throws from
            // ArrayList.remove.
            if (pos < 0) return;
            items.remove(pos);  
            this.notifyDataSetChanged();  
        } 

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view 				= convertView;
		ViewHolder viewHolder 	= null;

		// Inflates only when no recycled row is offered, and caches the TextView in the tag so
		// recycled rows skip findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.chord_itme, null);
			TextView txt  = (TextView) view.findViewById(R.id.chords_selected_textview);
			
			viewHolder = new ViewHolder(txt);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if (selected == position) {
			viewHolder.label.setBackgroundResource(R.drawable.chord_selected);
			if (toggled && (selectState == 1)) {
				viewHolder.label.setBackgroundResource(R.drawable.chord_button);
				
			} else {
				viewHolder.label.setBackgroundResource(R.drawable.chord_selected);
				
			}
		} else {
			viewHolder.label.setBackgroundResource(R.drawable.chord_button);
		}
		
		viewHolder.label.setText(items.get(position));
		return view;
	}
	
	/**
	 * Choosing the same row twice in a row makes getView draw it with the plain chord_button
	 * background; a third choice of that row finds selectState 1, resets it to 0 and shows it
	 * selected again. For example, choosing 2, 2, 2 gives selected, plain, selected.
	 */
	public void setSelectedPosition(int position){
		if (selected == position && (selectState == 0)){
			this.toggled = true;
                        selectState = 1;
		}else{
                        selectState = 0;
			this.toggled = false;
                }
			
		selected = position;
		this.notifyDataSetChanged();
	}
        
	class ViewHolder {
		protected TextView label;
		public ViewHolder(TextView label)
		{
			this.label = label;
		}
	}

    private ChordActionListener listener;
     FrameLayout.LayoutParams itemParams;

    public interface ChordActionListener {
        public void onItemAction(View v, int position);
    }
	
}
