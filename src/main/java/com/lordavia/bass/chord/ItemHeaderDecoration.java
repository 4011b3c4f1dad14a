/*
 * Draws one category title across the top of a RecyclerView, over its rows, using a TextView that
 * is inflated once and measured and laid out again on every frame. The category shown comes from a
 * static tag shared by every instance, so a setCurrentTag call from anywhere changes what all
 * decorations draw, and building a new decoration resets it to category 0.
 */
package com.lordavia.bass.chord;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.bass.R;

import java.util.List;

/**
 * Pins a header over the top of the chord list naming the current category, the one the last
 * setCurrentTag named (its index as a String).
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds an index into categories as a decimal String; it must parse and be in range whenever
     * the list draws.
     */
    private static String currentTag = "0";
    private List<SortBean.CategoryOneArrayBean> categories;
    private TextView header;

    public ItemHeaderDecoration(Context context, List<SortBean.CategoryOneArrayBean> categories) {
        this.categories = categories;
        // A new chord list starts at its first category.
        currentTag = "0";
        header = (TextView) LayoutInflater.from(context).inflate(R.layout.sort_title_item, null);
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        header.setText(categories.get(Integer.parseInt(currentTag)).getName());
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        header.draw(c);
    }
}
