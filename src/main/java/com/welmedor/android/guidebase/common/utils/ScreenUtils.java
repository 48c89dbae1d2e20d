/*
 * Small screen helpers: the display height in pixels from the context's display metrics, and
 * removal of a global layout listener from a view's current tree observer.
 */
package com.welmedor.android.guidebase.common.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
