/*
 * VPN service that runs an OpenVpnProcess for the profile whose UUID comes in the start intent and
 * stops it through a binder. onStartCommand stores the profile as connected and reports CONNECTING
 * before the process starts; an unknown UUID stops the service at once. Only a bind whose action
 * is START_SERVICE gets the stop binder.
 */
package com.gulfsupervpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import app.res.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "com.gulfsupervpn.START_SERVICE";
    private OpenVpnProcess process;

    private final IBinder binder = new IVpnService.Stub() {
        @Override
        public boolean stopVpn(boolean replaceConnection) {
            // process is null when a stop comes before any start; the service stops itself either
            // way.
            if (process != null)
                process.stop();
            stopSelf();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (START_SERVICE.equals(intent.getAction()))
            return binder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.getProfileByUuid(this,
                intent.getStringExtra("com.gulfsupervpn.profileUUID"));
        if (profile == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        ProfileManager.setConnectedProfile(this, profile);
        VpnStateMonitor.updateState("CONNECTING", profile.name,
                VpnStateMonitor.getStateResId("CONNECTING"), ConnectionStatus.CONNECTING, null);
        process = new OpenVpnProcess(profile);
        process.start();
        return START_STICKY;
    }
}
