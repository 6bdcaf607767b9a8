/*
 * Application that loads the default shared preferences into a static field at process start,
 * before any activity reads them, and holds the pending auto-connect flag.
 */
package com.gulfsupervpn.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ICSOpenVPNApplication extends Application {
    public static SharedPreferences prefs;
    // A launch's auto-connect is pending until the main screen takes it.
    public static boolean autoConnectPending = true;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
}
