/*
 * Imports the configuration file an IMPORT_ACTION intent points to as a new profile. The file is
 * read as UTF-8 text; the profile is put in the ProfileManager map, the UUID set saved and the
 * profile's own file written, and its UUID goes back in the result. An unreadable or empty file
 * yields RESULT_CANCELED and a toast; any other action finishes with no result set.
 */
package com.gulfsupervpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.gulfsupervpn.core.ProfileManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.res.VpnProfile;

public class ConfigConverter extends Activity {
    public static final String IMPORT_ACTION = "com.gulfsupervpn.IMPORT_PROFILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (IMPORT_ACTION.equals(getIntent().getAction()) && data != null) {
            String config = readConfig(data);
            if (config != null && config.length() > 0) {
                // The name is the last path segment minus a trailing .ovpn, so
                // configs/Germany.ovpn gives Germany; other endings are kept.
                VpnProfile profile = new VpnProfile(data.getLastPathSegment().replaceAll("\\.ovpn$", ""));
                profile.config = config;
                ProfileManager profileManager = ProfileManager.getInstance(this);
                profileManager.addProfile(profile);
                profileManager.saveProfileList(this);
                ProfileManager.saveProfile(this, profile);
                setResult(RESULT_OK, new Intent().putExtra("com.gulfsupervpn.profileUUID",
                        profile.getUuid().toString()));
            } else {
                Toast.makeText(this, "Could not read the configuration file", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private String readConfig(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
