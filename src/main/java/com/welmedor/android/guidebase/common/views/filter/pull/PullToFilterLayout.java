/*
 * onFinishInflate splits the children into one header and one content view. Then
 * onInterceptTouchEvent takes over a downward drag only while the content is at its top, and
 * onTouchEvent turns the drag into a pull distance. moveTo shifts the header, and in pull mode the
 * content, and reports progress to the header. A release past the trigger enters the refreshing
 * state, which ignores touches until onRefreshingComplete animates everything back.
 */
package com.welmedor.android.guidebase.common.views.filter.pull;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.welmedor.android.guidebase.common.utils.ResourceUtils;

// Pulling the content down past the trigger distance and releasing calls OnRefreshListener.onRefresh().
// The header is a child implementing CustomSwipeRefreshHeadLayout, or a DefaultCustomHeadViewLayout.
// REFRESH_MODE_SWIPE slides only the header in, REFRESH_MODE_PULL moves the content with it.
public class PullToFilterLayout extends FrameLayout {

    public static final int REFRESH_MODE_SWIPE = 1;
    public static final int REFRESH_MODE_PULL = 2;
    private static final int RETURN_DURATION = 200;

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * A drag must exceed the system touch slop before it is taken from the content, so small
     * jitters stay taps or scrolls.
     */
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private View mHeader;
    private View mContent;
    private int mRefreshMode = REFRESH_MODE_SWIPE;
    private OnRefreshListener mListener;
    private float mInitialY;
    /**
     * The current offset in pixels; the header is shown this far down from its hidden position.
     */
    private float mPullDistance;
    private boolean mRefreshing;

    public PullToFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = ResourceUtils.dpToPx(context, 64);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If there are several non-header children, the last one becomes the content; one is
        // needed, since moveTo moves it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PullToFilterHeaderView.CustomSwipeRefreshHeadLayout) {
                mHeader = child;
            } else {
                mContent = child;
            }
        }
        if (mHeader == null) {
            mHeader = new DefaultCustomHeadViewLayout(getContext());
            addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        // The header stays hidden until a pull or a return animation.
        mHeader.setVisibility(INVISIBLE);
    }

    public void setRefreshMode(int refreshMode) {
        mRefreshMode = refreshMode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onRefreshingComplete() {
        mRefreshing = false;
        headLayout().setState(PullToFilterHeaderView.STATE_COMPLETE);
        moveTo(0, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the content can still scroll up, or a refresh is running, touches stay with the
        // content.
        if (mRefreshing || mContent == null || ViewCompat.canScrollVertically(mContent, -1)) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialY = event.getY();
        }
        // Only a downward move beyond the slop is intercepted. With a slop of 16 px and a finger
        // down at y = 100, a move to 110 is left alone and a move to 120 is taken.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - mInitialY > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        headLayout().setAction(event.getActionMasked());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The pull is half the finger travel and never negative. If 64 dp is 160 px, the
                // finger must travel 320 px to reach READY.
                moveTo(Math.max(0, (event.getY() - mInitialY) / 2), false);
                headLayout().setState(mPullDistance >= mTriggerDistance
                        ? PullToFilterHeaderView.STATE_READY : PullToFilterHeaderView.STATE_NORMAL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never triggers a refresh, even past the trigger. After a refresh
                // starts, the header stays pulled out until onRefreshingComplete.
                if (mPullDistance >= mTriggerDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    headLayout().setState(PullToFilterHeaderView.STATE_REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    moveTo(0, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private PullToFilterHeaderView.CustomSwipeRefreshHeadLayout headLayout() {
        return (PullToFilterHeaderView.CustomSwipeRefreshHeadLayout) mHeader;
    }

    private void moveTo(float distance, boolean animate) {
        mPullDistance = distance;
        // Progress is capped at 1: a pull of 80 px with a 160 px trigger reports 0.5.
        headLayout().updateData(Math.min(1f, distance / mTriggerDistance));
        // During an animated return the header stays visible so it can be seen sliding away.
        mHeader.setVisibility(distance > 0 || animate ? VISIBLE : INVISIBLE);
        // At a distance of 0 the header sits exactly its own height above the top; at a distance
        // equal to its height it is fully shown.
        float headerY = distance - mHeader.getHeight();
        float contentY = mRefreshMode == REFRESH_MODE_PULL ? distance : 0;
        if (animate) {
            mHeader.animate().translationY(headerY).setDuration(RETURN_DURATION);
            mContent.animate().translationY(contentY).setDuration(RETURN_DURATION);
        } else {
            mHeader.setTranslationY(headerY);
            mContent.setTranslationY(contentY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header height may only be known after layout, so the offset is reapplied here with
        // the measured height.
        mHeader.setTranslationY(mPullDistance - mHeader.getHeight());
    }
}
