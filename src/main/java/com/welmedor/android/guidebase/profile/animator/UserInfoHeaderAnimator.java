/*
 * Supplies the animation for the profile info sticky header. It finds the blurred image and the
 * overlay in the header view. The blurred image gets a fade to 1 with an AccelerateInterpolator,
 * and the overlay gets a fade to 0.9 with no interpolator given.
 */
package com.welmedor.android.guidebase.profile.animator;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.views.sticky.header.animator.AnimatorBuilder;
import com.welmedor.android.guidebase.common.views.sticky.header.animator.HeaderStikkyAnimator;

public class UserInfoHeaderAnimator extends HeaderStikkyAnimator {

    @Override
    public AnimatorBuilder getAnimatorBuilder() {
        ImageView mImageBlurred = (ImageView) getHeader().findViewById(R.id.profile_header_user_image_blurred);
        View mImageOverlay = getHeader().findViewById(R.id.profile_header_overlay);
        return AnimatorBuilder.create()
                .applyFade(mImageBlurred, 1f, new AccelerateInterpolator())
                .applyFade(mImageOverlay, 0.9f);
    }
}
