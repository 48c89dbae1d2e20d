/*
 * Call the tab layout setters and setDistributeEvenly before setViewPager. setViewPager builds one
 * tab view per adapter page into the inner TabStrip and registers this layout as the pager's page
 * listener. Pager callbacks then drive each tab's selected state and the strip's underline
 * position, and they scroll the row toward the current tab. The unread flag is kept in a field, so
 * it is applied even when it is set before the chat tab exists.
 */
package com.welmedor.android.guidebase.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.utils.ResourceUtils;

// Tabs for a ViewPager (after Google's SlidingTabLayout sample). The chat and calendar tabs,
// recognised by their icon titles, may use their own layouts; the chat tab shows the unread indicator.
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final TabStrip mTabStrip;
    /**
     * A value of 0 means no custom layout; addTab then creates a plain TypefaceTextView padded by
     * 16 dp.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mChatTabViewLayoutId;
    private int mChatTabViewTextViewId;
    private int mCalendarTabViewLayoutId;
    private int mCalendarTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private TextView mChatTabTextView;
    /**
     * Remembered so that a showMessageIndicator call made before setViewPager still reaches the
     * chat tab once it is built.
     */
    private boolean mShowMessageIndicator;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setCustomChatTabView(int layoutResId, int textViewId) {
        mChatTabViewLayoutId = layoutResId;
        mChatTabViewTextViewId = textViewId;
    }

    public void setCustomCalendarTabView(int layoutResId, int textViewId) {
        mCalendarTabViewLayoutId = layoutResId;
        mCalendarTabViewTextViewId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Colours cycle by tab position: with two colours, tabs 0 and 2 use the first and tab 1 uses
     * the second.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing the old tab views lets setViewPager be called again without duplicating tabs.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        String chatTitle = getContext().getString(R.string.icon_font_chat);
        String calendarTitle = getContext().getString(R.string.icon_font_calendar);
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView textView;
            // The chat and calendar tabs are found by comparing each page title with the icon-font
            // strings. If no custom layout was set for them, they fall through to the default tab.
            if (mChatTabViewLayoutId != 0 && TextUtils.equals(title, chatTitle)) {
                textView = addTab(mChatTabViewLayoutId, mChatTabViewTextViewId, i);
                mChatTabTextView = textView;
            } else if (mCalendarTabViewLayoutId != 0 && TextUtils.equals(title, calendarTitle)) {
                textView = addTab(mCalendarTabViewLayoutId, mCalendarTabViewTextViewId, i);
            } else {
                textView = addTab(mTabViewLayoutId, mTabViewTextViewId, i);
            }
            textView.setText(title);
        }
        // Reapplies the stored unread flag now that the chat tab view exists.
        showMessageIndicator(mShowMessageIndicator);
        // Marks the current page's tab as selected and places the underline immediately, without
        // waiting for a scroll callback.
        onPageSelected(viewPager.getCurrentItem());
    }

    private TextView addTab(int layoutResId, int textViewId, final int position) {
        View tabView;
        TextView textView;
        // The layout is inflated against the strip for its layout params but is not attached;
        // addView below attaches it. The layout must contain textViewId, because the caller sets
        // the text on the view found there.
        if (layoutResId != 0) {
            tabView = LayoutInflater.from(getContext()).inflate(layoutResId, mTabStrip, false);
            textView = (TextView) tabView.findViewById(textViewId);
        } else {
            textView = new TypefaceTextView(getContext());
            int padding = (int) ResourceUtils.dpToPx(getContext(), 16);
            textView.setPadding(padding, padding, padding, padding);
            tabView = textView;
        }
        // A width of 0 with weight 1 makes all tabs share the strip width equally.
        if (mDistributeEvenly) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tabView.setLayoutParams(lp);
        }
        // Each listener captures its own position, so a click jumps the pager to that tab's page.
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(position);
            }
        });
        mTabStrip.addView(tabView);
        return textView;
    }

    public void showMessageIndicator(boolean show) {
        mShowMessageIndicator = show;
        // Only a ChatIconTextView can show the indicator; otherwise the flag is just stored.
        if (mChatTabTextView instanceof ChatIconTextView) {
            ((ChatIconTextView) mChatTabTextView).showMessageIndicator(show);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mTabStrip.onViewPagerPageChanged(position, positionOffset);
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls to the current tab's left edge plus the scrolled fraction of its width. A
            // tab at 200 px that is 100 px wide, with an offset of 0.5, scrolls to 250.
            smoothScrollTo(selected.getLeft() + (int) (positionOffset * selected.getWidth()), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // The selected state lets state-list colours or drawables in the tab views mark the
            // current tab.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.onViewPagerPageChanged(position, 0f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mIndicatorThickness;
        private int[] mColors = {0xFF000000};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw; this enables the underline.
            setWillNotDraw(false);
            mIndicatorThickness = (int) ResourceUtils.dpToPx(context, 3);
        }

        /**
         * Called with a fractional offset during scrolling and with 0 on selection; each call
         * redraws the underline.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(mSelectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && next != null) {
                // Interpolates between the current and next tab. With an offset of 0.25, a current
                // tab spanning 0–100 and a next tab spanning 100–250, the result is left 25 and
                // right 137.
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            mPaint.setColor(mColors[mSelectedPosition % mColors.length]);
            // The underline is a bar 3 dp thick along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(), mPaint);
        }
    }
}
