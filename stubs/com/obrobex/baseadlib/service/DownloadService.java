// Stand-in for the ad SDK's DownloadService (the maker's own SDK, not served), which fetched the
// cross-promotion material. There is no promotion server here: the service stops at once.
package com.obrobex.baseadlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
