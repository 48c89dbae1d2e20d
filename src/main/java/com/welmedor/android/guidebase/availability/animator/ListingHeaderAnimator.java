/*
 * Fades the listing screen's header overlay as part of the sticky-header scroll animation, passing
 * 0.95 to AnimatorBuilder's applyFade.
 */
package com.welmedor.android.guidebase.availability.animator;

import android.view.View;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.sticky.header.animator.AnimatorBuilder;
import com.welmedor.android.guidebase.common.views.sticky.header.animator.HeaderStikkyAnimator;

public class ListingHeaderAnimator extends HeaderStikkyAnimator{

    @Override
    public AnimatorBuilder getAnimatorBuilder() {
        // The overlay is looked up in the header on each call, so the header must already have a
        // view with id header_overlay.
        View mImageOverlay = getHeader().findViewById(R.id.header_overlay);
        return AnimatorBuilder.create().applyFade(mImageOverlay, 0.95f);
    }
}
