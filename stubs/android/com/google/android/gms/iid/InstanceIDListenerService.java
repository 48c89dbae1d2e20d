// Stand-in for Play services' InstanceIDListenerService (not served on Maven Central): a start means "token refreshed": the old tokens are dropped.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        InstanceID.getInstance(this).deleteInstanceID();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
