/*
 * Places its children side by side from the left, each in a fixed cell 90 dp wide, converted to
 * pixels by DensityUtils.dpToPx, and as tall as this view.
 */
package com.lordavia.bass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.bass.utils.DensityUtils;

public class ClickLayout extends ViewGroup{

	public ClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getHeight();
		double cellWidth = DensityUtils.dpToPx(getContext(), 90.0F);
        
		int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            
            // Child i starts at i cell widths; with a 180 px cell, child 2 spans 360 to 540 px,
            // and children past the view's width are laid out beyond its right edge.
            int left = (int) (i * cellWidth);
            view.layout(left, 0, (int) (left + cellWidth), height);
        }
    }
}
