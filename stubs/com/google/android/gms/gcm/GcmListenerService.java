// Stand-in for GCM's GcmListenerService (GCM is not rebuilt): starting the service with a message
// hands its sender ("from") and its extras to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the calling main thread, unlike GCM, which calls this on a background thread.
        onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
