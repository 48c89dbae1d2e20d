/*
 * Converts density-independent pixels to pixels for the context's display; 10 dp at density 2
 * gives 20.
 */
package com.welmedor.android.guidebase.common.utils;

import android.content.Context;
import android.util.TypedValue;

public class ResourceUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
