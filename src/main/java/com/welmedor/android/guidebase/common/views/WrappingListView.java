/*
 * setExpanded switches between normal ListView measuring and a mode that measures every row, and
 * it requests a new layout so the change takes effect.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// A ListView that, when expanded, measures all its rows (for use inside a ScrollView)
public class WrappingListView extends ListView {

    private boolean mExpanded = false;

    public WrappingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // MAX_VALUE >> 2 is the largest size that fits beside the 2 mode bits of a
            // MeasureSpec. AT_MOST with it lets the list report the full height of all its rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            // Fixes that height in the layout params, which must already exist, so that the
            // enclosing scroll view gets a concrete height.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
