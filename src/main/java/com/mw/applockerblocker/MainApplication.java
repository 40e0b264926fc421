package com.mw.applockerblocker;

import android.app.Application;

import androidx.work.Configuration;

public class MainApplication extends Application implements Configuration.Provider {

    /**
     * WorkManager reads this configuration when it starts; log messages below INFO level are
     * dropped.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }
}
