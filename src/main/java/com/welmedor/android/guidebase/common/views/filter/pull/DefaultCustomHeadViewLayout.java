/*
 * Supplies the header that PullToFilterHeaderView shows while the list is pulled. It inflates a
 * layout holding the filter icon, adds it filling this view and aligns its content to the bottom.
 * It records the last state it was given and does nothing with actions or progress updates.
 */
package com.welmedor.android.guidebase.common.views.filter.pull;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;

public class DefaultCustomHeadViewLayout extends LinearLayout implements PullToFilterHeaderView.CustomSwipeRefreshHeadLayout {

    private RelativeLayout mContainer;
    private TypefaceTextView mFilterIcon;
    /**
     * -1 marks that no state has been set yet.
     */
    private int mState = -1;

    public DefaultCustomHeadViewLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; this turns drawing back on for the header.
        setWillNotDraw(false);
        setupLayout();
    }

    public void setupLayout() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mContainer = (RelativeLayout) LayoutInflater.from(getContext())
                                                    .inflate(R.layout.default_swiperefresh_head_layout, null);
        mFilterIcon = (TypefaceTextView) mContainer.findViewById(R.id.filter_icon);

        addView(mContainer, lp);
        // Bottom gravity places the inflated content at the lower edge of this layout.
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public void setAction(int action) {
    }

    @Override
    public void updateData(float progress) {
        if (null == mFilterIcon) {
            return;
        }
    }

    @Override
    public void setState(int state) {
        if (state != mState) {
            mState = state;
        }
    }
}
