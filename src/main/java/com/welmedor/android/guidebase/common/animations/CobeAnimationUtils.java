/*
 * Static view animation helpers: a cross-fade between two views, a horizontal shake, and a
 * scroll-driven fade of a header title. The shake is returned unstarted, so the caller starts it
 * or adds it to a set. The title fade depends on the caller to track whether a fade is running and
 * pass that as isAnimating, so a fade is not restarted part way.
 */
package com.welmedor.android.guidebase.common.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class CobeAnimationUtils {

    private static final int TITLE_FADE_DURATION = 200;
    private static final int CROSS_FADE_DURATION = 250;
    private static final int WOBBLE_DURATION = 600;

    // Fades viewIn in and viewOut out in its place
    public static void CrossFade(final View viewIn, final View viewOut) {
        // Setting alpha 0 before making the view visible keeps viewIn from showing at full opacity
        // for a frame.
        viewIn.setAlpha(0f);
        viewIn.setVisibility(View.VISIBLE);
        // Clearing the listener drops any listener an earlier animate() call left on this view's
        // reused property animator.
        viewIn.animate().alpha(1f).setDuration(CROSS_FADE_DURATION).setListener(null);
        viewOut.animate().alpha(0f).setDuration(CROSS_FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewOut.setVisibility(View.GONE);
            }
        });
    }

    // A short horizontal shake hinting that the view can be swiped
    public static Animator Wobble(View view) {
        // 12 dp in pixels; at density 2 the view moves 24 px left, 24 right, 12 left, 12 right and
        // back to 0.
        float offset = 12 * view.getResources().getDisplayMetrics().density;
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, -offset, offset, -offset / 2, offset / 2, 0)
                .setDuration(WOBBLE_DURATION);
    }

    // Fades the toolbar title in once the header has scrolled up to heightRange - yOffset, and out below it
    public static void AnimateHeaderTitleIfNeeded(View title, boolean isAnimating, int scrollY, int heightRange, int yOffset,
                                                  AnimatorListenerAdapter fadeInListener, AnimatorListenerAdapter fadeOutListener) {
        if (isAnimating) {
            return;
        }
        boolean visible = title.getVisibility() == View.VISIBLE && title.getAlpha() > 0f;
        if (scrollY >= heightRange - yOffset && !visible) {
            title.setAlpha(0f);
            title.animate().alpha(1f).setDuration(TITLE_FADE_DURATION).setListener(fadeInListener);
        } else if (scrollY < heightRange - yOffset && visible) {
            title.animate().alpha(0f).setDuration(TITLE_FADE_DURATION).setListener(fadeOutListener);
        }
    }
}
