/*
 * Application subclass that only runs the platform's default startup.
 */
package com.alrelio.snowapp;

import android.app.Application;

public final class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
