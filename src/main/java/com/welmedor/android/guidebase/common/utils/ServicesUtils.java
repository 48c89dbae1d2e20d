/*
 * Reports whether Google Play services are available; any status other than SUCCESS, even one the
 * user could resolve, gives false.
 */
package com.welmedor.android.guidebase.common.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ServicesUtils {

    public static boolean areServicesConnected(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
