/*
 * Obtains a GCM registration token and registers it with the backend on the IntentService worker
 * thread. The token is stored in CorePreferences only when the backend answers. If a token is
 * already stored, the service does nothing, so GuidebaseInstanceIDListenerService clears the
 * stored token first to force a new registration. Any exception or missing response leaves the
 * stored token null, so the next run tries again.
 */
package com.welmedor.android.guidebase.settings.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;

public class TokenRegistrationIntentService extends IntentService
{
    private static final String TAG = "TokenRegistrationIntentService";

    public TokenRegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            // Locking on the shared TAG constant keeps two runs in this process from reading and
            // writing the stored token at the same time.
            synchronized (TAG)
            {
                String token = CorePreferences.getDeviceToken(this);
                if (TextUtils.isEmpty(token))
                {
                    InstanceID instanceID = InstanceID.getInstance(this);
                    token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                                                "GCM",
                                                null);

                    boolean status = sendRegistrationToServer(token);

                    if (status)
                    {
                        CorePreferences.saveDeviceToken(this, token);
                    }
                    else
                    {
                        CorePreferences.saveDeviceToken(this, null);
                    }
                }
            }
        }
        catch (Exception e)
        {
            CorePreferences.saveDeviceToken(this, null);
        }
    }

    /**
     * Sends the GCM registration token to the backend.
     *
     * @param token The new token.
     * @return true if the backend returned a response.
     */
    private boolean sendRegistrationToServer(String token)
    {
        JSONObject response = Ballista.getInstance(this).sendDeviceTokenSync(token);

        // Any non-null response counts as success, because the response content is not inspected.
        return response != null;
    }
}
