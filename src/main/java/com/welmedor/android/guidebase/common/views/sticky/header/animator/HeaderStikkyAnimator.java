/*
 * Base class for how a header reacts to scrolling. setupAnimator must run first with the header
 * view and its largest upward shift. After that, each onScroll call moves the header up and drives
 * the subclass's AnimatorBuilder with the fraction collapsed.
 */
package com.welmedor.android.guidebase.common.views.sticky.header.animator;

import android.view.View;

// Moves the header up with the scroll, down to its minimum height, and runs the subclass's animations
public abstract class HeaderStikkyAnimator {

    private View mHeader;
    private int mMaxTranslation;
    private AnimatorBuilder mAnimatorBuilder;

    public abstract AnimatorBuilder getAnimatorBuilder();

    public View getHeader() {
        return mHeader;
    }

    public void setupAnimator(View header, int maxTranslation) {
        mHeader = header;
        mMaxTranslation = maxTranslation;
        // The builder is fetched only once, so later calls to setupAnimator keep the first
        // builder.
        if (mAnimatorBuilder == null) {
            mAnimatorBuilder = getAnimatorBuilder();
        }
    }

    public void onScroll(int scrolledY) {
        // The scroll is clamped to 0..max. With max 200, scrolledY 50 gives a shift of -50 and a
        // ratio of 0.25, and scrolledY 300 stops at a ratio of 1. A max of 0 skips the animation
        // so there is no division by zero.
        int translation = Math.min(Math.max(scrolledY, 0), mMaxTranslation);
        mHeader.setTranslationY(-translation);
        if (mMaxTranslation > 0) {
            mAnimatorBuilder.animateOnScroll((float) translation / mMaxTranslation);
        }
    }
}
