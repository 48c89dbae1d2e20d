package com.welmedor.android.guidebase.core.volley.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.welmedor.android.guidebase.common.utils.Logger;

/**
 * Owns the single token refresh alarm, identified by its action and request code.
 */
public class TokenRefreshManager {

    public static final String ACTION_UPDATE_REFRESH_TOKEN_TIME = "action_update_refresh_token_time";
    public static final int REQUEST_CODE_UPDATE_REFRESH_TOKEN = 256;

    /**
     * Schedules the next refresh token alarm. If the given time is not in the future,
     * the pending alarm is cancelled instead.
     *
     * @param context    to get alarm and pending
     * @param expireTime time when the refresh token alarm should fire
     */
    public static void updateNextRefreshTokenAlarm(@NonNull Context context, long expireTime) {
        Intent reminderIntent = new Intent(context, TokenRefreshBcastReceiver.class);
        reminderIntent.setAction(ACTION_UPDATE_REFRESH_TOKEN_TIME);

        long now = System.currentTimeMillis();
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and intent
        // before creating a new one. This keeps at most one refresh alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_UPDATE_REFRESH_TOKEN, reminderIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // expireTime is an absolute wall-clock time in milliseconds, not a delay. For example, 0
        // or any past value cancels the alarm.
        if (expireTime > now) { // expireTime should be in the future (compared with now)
            // Set alarm only if this is in the future
            alarmManager.set(AlarmManager.RTC_WAKEUP, expireTime, pendingIntent);
            Logger.doLog("Setting next refresh token update time: " + expireTime);
        } else {
            // Cancel alarm
            alarmManager.cancel(pendingIntent);
            Logger.doLog("Cannot set next refresh token update time " + expireTime + " because is not in the future!");
        }
    }

}
