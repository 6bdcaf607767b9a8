// Stand-in for the OpenVPN process and the VPN server, which this project does not bundle.
// OpenVPNService starts it for a profile: it reports CONNECTED one second later on the main
// looper; stop() cancels a pending report and reports NOPROCESS. No tunnel is made.
package com.gulfsupervpn.core;

import android.os.Handler;
import android.os.Looper;

import app.res.VpnProfile;

public class OpenVpnProcess {
    private final VpnProfile profile;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connected = new Runnable() {
        @Override
        public void run() {
            VpnStateMonitor.updateState("CONNECTED", profile.name,
                    VpnStateMonitor.getStateResId("CONNECTED"), ConnectionStatus.CONNECTED, null);
        }
    };

    public OpenVpnProcess(VpnProfile profile) {
        this.profile = profile;
    }

    public void start() {
        handler.postDelayed(connected, 1000);
    }

    public void stop() {
        handler.removeCallbacks(connected);
        VpnStateMonitor.updateState("NOPROCESS", profile.name,
                VpnStateMonitor.getStateResId("NOPROCESS"), ConnectionStatus.NOT_CONNECTED, null);
    }
}
