/*
 * Static text helpers: the email check rejects null or empty input before it matches Android's
 * email pattern. Coordinates are joined as "lat,lng" using String.valueOf, so 45.8 and 15.97 give
 * "45.8,15.97".
 */
package com.welmedor.android.guidebase.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtils {

    public static boolean isTypeOfEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static String getFormattedLocation(double lat, double lng) {
        return numberToString(lat) + "," + numberToString(lng);
    }

    public static String numberToString(double number) {
        return String.valueOf(number);
    }

    public static String numberToString(float number) {
        return String.valueOf(number);
    }
}
