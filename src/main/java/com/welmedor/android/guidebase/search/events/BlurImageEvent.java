package com.welmedor.android.guidebase.search.events;

import android.graphics.Bitmap;

/**
 * Posted by ImageBlurIntentService with the blurred image of the given url.
 */
public class BlurImageEvent {

    private final Bitmap mBitmap;
    private final String mUrl;

    public BlurImageEvent(Bitmap bitmap, String url) {
        mBitmap = bitmap;
        mUrl = url;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getUrl() {
        return mUrl;
    }
}
