// Replacement for xgc1986's ParallaxPagerTransformer (not served on Maven Central): the view with the given id lags behind its page while it slides.
package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {
    private final int mViewId;
    private float mSpeed = 0.2f;

    public ParallaxPagerTransformer(int viewId) {
        mViewId = viewId;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(mViewId);
        if (parallaxView != null && position > -1f && position < 1f) {
            parallaxView.setTranslationX(-position * page.getWidth() * mSpeed);
        }
    }
}
