/*
 * Tracks which row counts as expanded: on every scroll callback, updateExpandedView chooses the
 * first visible child when more than half of it shows, otherwise the second, activates it at full
 * opacity, dims the rest, and fires onViewExpanding when the position changes. When scrolling
 * stops, onScrollStateChanged snaps the chosen row to the top; once a row rests there, it fires
 * onViewExpanded for the tracked position.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

// A list whose top row is the expanded one: it is activated, the others are dimmed; scrolling settles a row at the top
public class GuidebaseFancyListView extends ListView implements AbsListView.OnScrollListener {

    public interface GuidebaseFancyListListener {
        void onViewExpanding(View view, int position);

        void onViewExpanded(int position);
    }

    /**
     * Opacity of every row except the expanded one.
     */
    private static final float COLLAPSED_ALPHA = 0.6f;
    /**
     * Milliseconds of smooth scroll for each row travelled.
     */
    private static final int SCROLL_DURATION_PER_ROW = 150;
    private final List<GuidebaseFancyListListener> mListeners = new ArrayList<>();
    /**
     * -1 means no row is expanded yet; resetting to it makes the next update report
     * onViewExpanding even for the same position.
     */
    private int mExpandedPosition = -1;

    public GuidebaseFancyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public GuidebaseFancyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void addGuidebaseFancyListListener(GuidebaseFancyListListener listener) {
        mListeners.add(listener);
    }

    public void invalidateList(BaseAdapter adapter) {
        adapter.notifyDataSetChanged();
        mExpandedPosition = -1;
        // Posted so it runs after the list has laid out the new data.
        post(new Runnable() {
            @Override
            public void run() {
                updateExpandedView();
                notifyExpanded();
            }
        });
    }

    public void smoothScrollToPosition(int position, int expandedPosition) {
        // The duration grows with distance and is at least one row: 4 rows take 4 × 150 = 600 ms.
        int rows = Math.max(1, Math.abs(position - expandedPosition));
        smoothScrollToPositionFromTop(position, 0, rows * SCROLL_DURATION_PER_ROW);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs only once scrolling has stopped and rows exist.
        if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
            View first = getChildAt(0);
            // A bottom past half the row height means more than half the first row shows; with
            // height 200, bottom 120 keeps that row, and bottom 80 picks the next.
            int position = first.getBottom() > first.getHeight() / 2 ? getFirstVisiblePosition() : getFirstVisiblePosition() + 1;
            // at the end of the list the next row can not reach the top: the list rests there
            if (first.getTop() != 0 && (position == getFirstVisiblePosition() || canScrollVertically(1))) {
                // When this scroll settles, the state is idle again with top 0, and the else
                // branch fires onViewExpanded.
                smoothScrollToPositionFromTop(position, 0, SCROLL_DURATION_PER_ROW);
            } else {
                // Reports the position last chosen by updateExpandedView.
                notifyExpanded();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateExpandedView();
    }

    private void updateExpandedView() {
        if (getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        // With one child, index 0 is chosen whatever its visibility.
        int index = first.getBottom() > first.getHeight() / 2 || getChildCount() == 1 ? 0 : 1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(i == index);
            getChildAt(i).setAlpha(i == index ? 1f : COLLAPSED_ALPHA);
        }
        // Turns the child index into an adapter position.
        int position = getFirstVisiblePosition() + index;
        if (position != mExpandedPosition) {
            mExpandedPosition = position;
            for (GuidebaseFancyListListener listener : mListeners) {
                listener.onViewExpanding(getChildAt(index), position);
            }
        }
    }

    /**
     * Called on settle and after invalidateList; listeners get -1 if no row has been chosen.
     */
    private void notifyExpanded() {
        for (GuidebaseFancyListListener listener : mListeners) {
            listener.onViewExpanded(mExpandedPosition);
        }
    }
}
