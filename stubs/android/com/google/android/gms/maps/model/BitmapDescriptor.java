// Stand-in for Google Maps' BitmapDescriptor (not served on Maven Central): a marker image, from a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int mResId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        mResId = resId;
        mBitmap = bitmap;
    }

    public Drawable getDrawable(Context context) {
        return mBitmap != null ? new BitmapDrawable(context.getResources(), mBitmap) : context.getDrawable(mResId);
    }
}
