/*
 * Turns each incoming GCM push into a system notification that opens the splash screen. It then
 * posts an empty ChatMessage event on the EventBus, and when the payload carries a badge value it
 * sets the launcher icon's badge count. onMessageReceived pulls the "message" and "badge" strings
 * out of the data bundle and hands both to sendNotification.
 */
package com.welmedor.android.guidebase.settings.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.splash.activity.SplashActivity;
import com.google.android.gms.gcm.GcmListenerService;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GuidebaseGcmListenerService extends GcmListenerService
{
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        super.onMessageReceived(from, data);

        // Either value is null when its key is absent from the payload.
        String message = data.getString("message");
        String badge = data.getString("badge");

        sendNotification(message, badge);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     * @param badge   launcher badge count, or null.
     */
    private void sendNotification(String message, String badge)
    {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent only once, so the notification tap
        // launches the splash screen a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_guidebase)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the notification ID is fixed, each new message replaces the previous
        // notification instead of adding another one.
        notificationManager.notify(766 /* ID of notification */, notificationBuilder.build());

        //update badge counter
        EventBus.getDefault().post(new ChatMessage());

        //update launcher icon with badge
        if (badge != null)
        {
            // Integer.valueOf needs a decimal integer string: a badge of "3" sets the launcher
            // badge to 3, and a non-numeric value throws NumberFormatException.
            ShortcutBadger.with(getApplicationContext()).count(Integer.valueOf(badge));
        }
    }
}
