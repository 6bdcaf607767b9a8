/*
 * Starts OpenVPNService for the profile whose UUID comes in the shortcutProfileUUID extra, after
 * the system's VPN consent. onCreate finds the profile through ProfileManager and either asks for
 * consent or, when none is needed, calls onActivityResult itself, so both paths end in the same
 * start step. The activity finishes after each attempt, started or not.
 */
package com.gulfsupervpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Toast;

import com.gulfsupervpn.core.OpenVPNService;
import com.gulfsupervpn.core.ProfileManager;

import app.res.VpnProfile;

public class LaunchVPN extends Activity {
    private static final int START_VPN_CONSENT = 70;
    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = ProfileManager.getProfileByUuid(this,
                getIntent().getStringExtra("com.gulfsupervpn.shortcutProfileUUID"));
        if (profile == null) {
            Toast.makeText(this, "VPN profile not found", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The system asks the user for consent once; null means it is already given.
        Intent consent = VpnService.prepare(this);
        if (consent != null)
            startActivityForResult(consent, START_VPN_CONSENT);
        else
            onActivityResult(START_VPN_CONSENT, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refused consent starts nothing, yet the activity still finishes.
        if (requestCode == START_VPN_CONSENT && resultCode == RESULT_OK) {
            // The service reads the UUID under profileUUID, a different key from the one onCreate
            // read.
            startService(new Intent(this, OpenVPNService.class)
                    .putExtra("com.gulfsupervpn.profileUUID", profile.getUuid().toString()));
        }
        finish();
    }
}
