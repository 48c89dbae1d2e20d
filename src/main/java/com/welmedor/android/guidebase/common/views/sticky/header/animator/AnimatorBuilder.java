/*
 * Collects view animations and replays them against a collapse ratio from 0 to 1. Each apply
 * method reads the view's current alpha or scale as the start value, takes the given target as the
 * end value, and returns the builder so calls can be chained. HeaderStikkyAnimator then calls
 * animateOnScroll with the ratio on every scroll, which sets each recorded view to the point
 * between its start and end.
 */
package com.welmedor.android.guidebase.common.views.sticky.header.animator;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

// Header animations driven by how far the header has collapsed (0 = open, 1 = collapsed)
public class AnimatorBuilder {

    /**
     * Kept in insertion order. A view added twice gets both entries applied in turn, and the later
     * entry wins.
     */
    private final List<Animation> mAnimations = new ArrayList<>();

    public static AnimatorBuilder create() {
        return new AnimatorBuilder();
    }

    public AnimatorBuilder applyFade(View view, float alphaTarget) {
        return applyFade(view, alphaTarget, null);
    }

    public AnimatorBuilder applyFade(View view, float alphaTarget, Interpolator interpolator) {
        // The start alpha is read at this moment, so call this before the header has scrolled. The
        // two Y values are not used for fades.
        mAnimations.add(new Animation(view, false, view.getAlpha(), alphaTarget, 0, 0, interpolator));
        return this;
    }

    public AnimatorBuilder applyScale(View view, float scaleX, float scaleY) {
        mAnimations.add(new Animation(view, true, view.getScaleX(), scaleX, view.getScaleY(), scaleY, null));
        return this;
    }

    void animateOnScroll(float ratio) {
        for (Animation animation : mAnimations) {
            // Example: a fade from 1 to 0 with no interpolator, at ratio 0.25, sets alpha to 1 +
            // (0 - 1) * 0.25 = 0.75. applyScale never stores an interpolator, so scales are always
            // linear.
            float value = animation.mInterpolator != null ? animation.mInterpolator.getInterpolation(ratio) : ratio;
            if (animation.mScale) {
                animation.mView.setScaleX(animation.mFrom + (animation.mTo - animation.mFrom) * value);
                animation.mView.setScaleY(animation.mFromY + (animation.mToY - animation.mFromY) * value);
            } else {
                animation.mView.setAlpha(animation.mFrom + (animation.mTo - animation.mFrom) * value);
            }
        }
    }

    private static class Animation {
        final View mView;
        final boolean mScale;
        final float mFrom;
        final float mTo;
        final float mFromY;
        final float mToY;
        final Interpolator mInterpolator;

        Animation(View view, boolean scale, float from, float to, float fromY, float toY, Interpolator interpolator) {
            mView = view;
            mScale = scale;
            mFrom = from;
            mTo = to;
            mFromY = fromY;
            mToY = toY;
            mInterpolator = interpolator;
        }
    }
}
