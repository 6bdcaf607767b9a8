/*
 * Main screen that exposes itself, its status view and the app's preferences through static
 * fields, resets the per-session flags on each creation and registers with VpnStateMonitor. State
 * reports may arrive on any thread, so onStateChanged posts its update to the UI thread, where the
 * status text and isConnecting are set. The profile list lives in VpnProfileFragment, added on
 * first creation; onDestroy unregisters the listener.
 */
package com.gulfsupervpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.gulfsupervpn.R;
import com.gulfsupervpn.core.ConnectionStatus;
import com.gulfsupervpn.core.ICSOpenVPNApplication;
import com.gulfsupervpn.core.VpnStateMonitor;

import vpn.ui.VpnProfileFragment;

public class MainActivity extends Activity implements VpnStateMonitor.StateListener {
    public static MainActivity instance;
    public static TextView statusView;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static String connectionStatus, disconnectReason, locationParams, autoConnectServer;
    public static boolean isConnecting, configLoaded, sessionStarted, ignoreStateChanges;
    // Local port of the P3 tunnel.
    public static int localPort = 1080;
    // The free-time mode (preference freeTimeEnable) is set up by no file here.
    public static View freeTimeView;
    public static CountDownTimer freeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        statusView = findViewById(R.id.statusView);
        // ICSOpenVPNApplication.onCreate sets prefs, so it must have run before this line.
        prefs = ICSOpenVPNApplication.prefs;
        prefsEditor = prefs.edit();
        connectionStatus = "";
        disconnectReason = "";
        locationParams = "";
        autoConnectServer = prefs.getString("autoConnectServer", "");
        isConnecting = configLoaded = sessionStarted = ignoreStateChanges = false;
        VpnStateMonitor.addStateListener(this);
        // When the activity is recreated the restored fragment is kept, so no second one is added.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.container, new VpnProfileFragment()).commit();
    }

    @Override
    public void onLogLine(String line) {
    }

    @Override
    public void onStateChanged(final String state, String logmessage, int localizedResId,
                               final ConnectionStatus level, Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is chosen from the state name, not from localizedResId; unknown names
                // show unknown_state.
                statusView.setText(VpnStateMonitor.getStateResId(state));
                connectionStatus = statusView.getText().toString();
                // Any other level, a later CONNECTED included, clears the flag.
                isConnecting = level == ConnectionStatus.CONNECTING;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VpnStateMonitor.removeStateListener(this);
    }
}
