/*
 * Shows a long-duration toast from a string, a string resource id or an object's toString() text,
 * creating and showing a new Toast on each call.
 */
package com.welmedor.android.guidebase.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

public class Toaster {

    public static void doToast(@NonNull Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void doToast(@NonNull Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show();
    }

    /**
     * An int argument binds to the resource-id overload, so a number reaches this one only as a
     * boxed Integer.
     */
    public static void doToast(@NonNull Context context, @NonNull Object obj) {
        Toast.makeText(context, obj.toString(), Toast.LENGTH_LONG).show();
    }
}
