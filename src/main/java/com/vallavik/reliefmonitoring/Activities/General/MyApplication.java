/*
 * Initialises PrefsManager with the application context before any activity reads or writes
 * session values.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.app.Application;

import com.vallavik.reliefmonitoring.Pref.PrefsManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        PrefsManager.init(getApplicationContext());
    }
}
