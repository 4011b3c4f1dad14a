/*
 * Pins its second child (index 1) to the top at full width, with a height of this view's measured
 * height divided by 5.447, recomputed on every measure pass.
 */
package com.lordavia.bass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class GuitarContentView extends FrameLayout{

	public GuitarContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private int cellHeight;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// On the first layout the child gets new FrameLayout params rather than keeping its
		// existing ones.
		if(contentChild == null){
			contentChild = getChildAt(1);
			
			childParams = (LayoutParams) contentChild.getLayoutParams();
			childParams = new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight);
			childParams.gravity = Gravity.TOP;
			contentChild.setLayoutParams(childParams);
		}
		// setLayoutParams requests another layout, so returning once the height already matches
		// stops layout passes from repeating.
		if(childParams.height == cellHeight){
			return;
		}
		childParams.width = LayoutParams.MATCH_PARENT;
		childParams.height = cellHeight;
		childParams.gravity = Gravity.TOP;
		contentChild.setLayoutParams(childParams);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A measured height of 1000 px gives 1000 / 5.447 = 183.6, cast down to 183 px.
		cellHeight = (int) ((getMeasuredHeight())/5.447f);
	}
	
	View contentChild = null;
	LayoutParams childParams = null;
}
