/*
 * Use stickTo, then setHeader, minHeightHeader and animator, then build. build needs the header
 * already laid out, because it reads its height, and an animator must be set, because every height
 * change and every scroll goes to it. The header is also watched for resizes, so that the spacer
 * or padding and the animator's range follow its current height.
 */
package com.welmedor.android.guidebase.common.views.sticky.header;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.welmedor.android.guidebase.common.views.sticky.header.animator.HeaderStikkyAnimator;

// Keeps a header view above a list or scroll view: the content starts below the header
// (a ListView gets exactly one empty header row of the header's height), the header scrolls
// up with the content until minHeightHeader is left, and the animator follows the scroll.
public class StikkyHeaderBuilder {

    private final ListView mListView;
    private final ScrollView mScrollView;
    private View mHeader;
    private int mMinHeight;
    private HeaderStikkyAnimator mAnimator;
    private View mSpace;
    private int mHeaderHeight;

    /**
     * Exactly one of the two is non-null, set by the matching stickTo.
     */
    private StikkyHeaderBuilder(ListView listView, ScrollView scrollView) {
        mListView = listView;
        mScrollView = scrollView;
    }

    public static StikkyHeaderBuilder stickTo(ListView listView) {
        return new StikkyHeaderBuilder(listView, null);
    }

    public static StikkyHeaderBuilder stickTo(ScrollView scrollView) {
        return new StikkyHeaderBuilder(null, scrollView);
    }

    public StikkyHeaderBuilder setHeader(int headerId, ViewGroup root) {
        mHeader = root.findViewById(headerId);
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int minHeight) {
        mMinHeight = minHeight;
        return this;
    }

    public StikkyHeaderBuilder animator(HeaderStikkyAnimator animator) {
        mAnimator = animator;
        return this;
    }

    public void build() {
        if (mListView != null) {
            mSpace = new View(mListView.getContext());
            // The spacer row is as tall as the header and is not selectable, so the list's first
            // real row starts below the header.
            mSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeader.getHeight()));
            mListView.addHeaderView(mSpace, null, false);
        }
        setHeaderHeight(mHeader.getHeight());
        if (mListView != null) {
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // While the spacer row is the first visible row, the scroll is minus its top,
                    // so a top of -40 gives 40. Otherwise MAX_VALUE stands for being scrolled past
                    // the whole header.
                    onScrolled(firstVisibleItem == 0 && mListView.getChildCount() > 0
                            ? -mListView.getChildAt(0).getTop() : Integer.MAX_VALUE);
                }
            });
        } else {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // A scroll view reports its offset directly through getScrollY.
                    onScrolled(mScrollView.getScrollY());
                }
            });
        }
        // Fires on every layout pass, but the work runs only when the header's height actually
        // changed.
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mHeader.getHeight() != mHeaderHeight) {
                    setHeaderHeight(mHeader.getHeight());
                }
            }
        });
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = height;
        if (mSpace != null) {
            mSpace.getLayoutParams().height = height;
            mSpace.requestLayout();
        } else if (mScrollView.getChildCount() > 0) {
            View content = mScrollView.getChildAt(0);
            // Only the top padding of the scroll view's child is replaced, by the header height;
            // the other paddings are kept.
            content.setPadding(content.getPaddingLeft(), height, content.getPaddingRight(), content.getPaddingBottom());
        }
        // The animator's range is the height above the minimum and never negative. A 300 px header
        // with a 100 px minimum gets 200 px; a minimum above the height gets 0.
        mAnimator.setupAnimator(mHeader, Math.max(0, height - mMinHeight));
    }

    private void onScrolled(int scrolledY) {
        mAnimator.onScroll(scrolledY);
    }
}
