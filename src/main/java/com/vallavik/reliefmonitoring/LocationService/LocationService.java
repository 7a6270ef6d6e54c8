/*
 * A started service with no behaviour of its own; onBind returns null, so any bind request is
 * refused.
 */
package com.vallavik.reliefmonitoring.LocationService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that logout and a password change stop. Nothing binds to it.
 */
public class LocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
