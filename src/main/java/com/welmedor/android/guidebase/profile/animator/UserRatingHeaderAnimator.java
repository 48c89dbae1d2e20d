/*
 * Supplies the animation for the rating sticky header. It finds the rating block, the overlay and
 * the blurred image in the header view. The rating block is both scaled with 0 and 0 and faded to
 * 0, the overlay is faded to 0.95, and the blurred image to 1.
 */
package com.welmedor.android.guidebase.profile.animator;

import android.view.View;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.sticky.header.animator.AnimatorBuilder;
import com.welmedor.android.guidebase.common.views.sticky.header.animator.HeaderStikkyAnimator;

public class UserRatingHeaderAnimator extends HeaderStikkyAnimator {

    @Override
    public AnimatorBuilder getAnimatorBuilder() {
        ImageView mImageBlurred = (ImageView) getHeader().findViewById(R.id.profile_header_user_image_blurred);
        View mImageOverlay = getHeader().findViewById(R.id.profile_header_overlay);
        View mRatingRoot = getHeader().findViewById(R.id.profile_header_rating_root);
        // The rating block gets two entries, scale and fade, so both are applied to the same view.
        return AnimatorBuilder
                .create()
                .applyScale(mRatingRoot, 0f, 0f)
                .applyFade(mRatingRoot, 0f)
                .applyFade(mImageOverlay, 0.95f)
                .applyFade(mImageBlurred, 1f);
    }
}
