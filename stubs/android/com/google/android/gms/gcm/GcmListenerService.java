// Stand-in for GCM's GcmListenerService (Play services, not served on Maven Central): hands each push Intent's extras to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class GcmListenerService extends Service {
    private static final String TAG = "GcmListenerService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "Message from " + from + ": " + data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
