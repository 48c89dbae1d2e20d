/*
 * Keeps the backend access token fresh by handling two broadcasts. After device boot it schedules
 * the refresh alarm again from the stored expiry time. When that alarm fires, it trades the stored
 * refresh token for new access information through Ballista. A successful refresh saves the new
 * data and schedules the next alarm from the new expiry, so this receiver and TokenRefreshManager
 * form a loop that ends when a refresh fails or no refresh token is stored.
 */
package com.welmedor.android.guidebase.core.volley.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welmedor.android.guidebase.common.utils.Logger;
import com.welmedor.android.guidebase.core.volley.interfaces.ResponseListener;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.core.volley.utils.Ballista;
import com.welmedor.android.guidebase.core.volley.utils.VolleyErrorHelper;
import com.welmedor.android.guidebase.model.entities.rest.AccessTokenResponseModel;

public class TokenRefreshBcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        // Alarms set through AlarmManager do not survive a reboot, so the stored expiry is
        // scheduled again here; TokenRefreshManager cancels instead when that time has already
        // passed.
        if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, action)) {
            long tokenExpireInterval = CorePreferences.getBackendAccessTokenExpireInMillis(context);
            TokenRefreshManager.updateNextRefreshTokenAlarm(context, tokenExpireInterval);
        } else if (TextUtils.equals(TokenRefreshManager.ACTION_UPDATE_REFRESH_TOKEN_TIME, action)) {
            updateBackendAccessToken(context);
        }
    }

    private void updateBackendAccessToken(@NonNull final Context context) {
        final String refreshToken = CorePreferences.getBackendRefreshToken(context);
        // With no refresh token, no request is sent and no alarm is set, which stops the refresh
        // loop.
        if (TextUtils.isEmpty(refreshToken)) {
            Logger.doLog("Current backend accessToken is empty, wont update token");
            return;
        }

        Ballista.getInstance(context).requestRefreshToken(refreshToken, new ResponseListener<AccessTokenResponseModel>() {
            @Override
            public void onResponse(AccessTokenResponseModel data) {
                CorePreferences.setBackendAccessInformation(context, data);
                // Update next refresh time
                long tokenExpire = CorePreferences.getBackendAccessTokenExpireInMillis(context);
                TokenRefreshManager.updateNextRefreshTokenAlarm(context, tokenExpire);
            }

            @Override
            public void onError(Object error) {
                String errorMessage = VolleyErrorHelper.getMessage(error, context);
                Logger.doLog(errorMessage);
                // A failed refresh clears the stored access information and schedules no further
                // alarm.
                CorePreferences.resetBackendAccessInformation(context);
            }
        });
    }
}
