/*
 * Writes debug and error logs under one tag; String.valueOf turns a null message into the text
 * "null" instead of failing.
 */
package com.welmedor.android.guidebase.common.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Guidebase";

    public static void doLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void doLogException(Exception exception) {
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }
}
