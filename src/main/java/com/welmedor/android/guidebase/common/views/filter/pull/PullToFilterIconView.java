/*
 * A pull header like DefaultCustomHeadViewLayout that can also be created from XML through its
 * attribute constructors. Each constructor runs init, which fills the view, sets bottom gravity
 * and a background colour, inflates the icon layout into this view and looks up the icon. It
 * records the latest state and action passed in by the header view; progress updates change
 * nothing.
 */
package com.welmedor.android.guidebase.common.views.filter.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;

/**
 * Pull header view showing the filter icon.
 */

public class PullToFilterIconView extends LinearLayout implements PullToFilterHeaderView.CustomSwipeRefreshHeadLayout {

    private int mState = -1;
    private int mAction = -1;
    private float dpi;
    private float mY;
    private TypefaceTextView mFilterIcon;


    public PullToFilterIconView(Context context) {
        super(context);
        init(context);
    }

    public PullToFilterIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToFilterIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; this enables drawing for the header.
        setWillNotDraw(false);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setGravity(Gravity.BOTTOM);

        // Inflates with this view as root, so the layout's children attach directly to it.
        inflate(context, R.layout.view_pull_to_filter_icon, this);

        setBackgroundColor(getResources().getColor(R.color.gallery));
        // Looked up only after inflation, because the icon view does not exist before it.
        mFilterIcon = (TypefaceTextView) findViewById(R.id.filter_icon);
    }

    @Override
    public void setState(int state) {
        if (state != mState) {
            mState = state;
        }
    }

    @Override
    public void setAction(int action) {
        // Unlike setState, the action is stored on every call, even when unchanged.
        mAction = action;
    }

    @Override
    public void updateData(float progress) {
        if (null == mFilterIcon) {
            return;
        }
    }
}
