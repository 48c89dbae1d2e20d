// Stand-in for Play services' GoogleApiAvailability (not served on Maven Central): services count as there when the app declares a push (c2dm RECEIVE) service.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

public class GoogleApiAvailability {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
