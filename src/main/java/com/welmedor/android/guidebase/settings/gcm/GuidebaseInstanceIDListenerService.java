package com.welmedor.android.guidebase.settings.gcm;

import android.content.Intent;

import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.google.android.gms.iid.InstanceIDListenerService;

public class GuidebaseInstanceIDListenerService extends InstanceIDListenerService
{
    /**
     * Called if InstanceID token is updated. Clears the stored token and starts a new registration.
     */
    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();

        // Clearing the stored token makes the registration service's empty check pass, so it
        // fetches and sends a new token.
        CorePreferences.saveDeviceToken(this, null);
        Intent intent = new Intent(this, TokenRegistrationIntentService.class);
        startService(intent);
    }
}
