/*
 * Holds all profiles in one lazily built singleton, keyed by UUID string. Each profile is
 * serialized to its own private file named by its UUID plus .vp, and the default preferences hold
 * the set of UUIDs; the first getInstance reads the set, then each file. Adding to the map,
 * writing the file and saving the set are separate calls, and a profile survives a restart only
 * when all three are made; removeProfile does all of its own.
 */
package com.gulfsupervpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import app.res.VpnProfile;

public class ProfileManager {
    private static final String PROFILE_LIST = "vpnProfiles";
    private static final String CONNECTED_PROFILE = "connectedProfile";
    private static ProfileManager instance;

    /**
     * Insertion order is kept while the process runs; after a reload it follows the stored set's
     * iteration order.
     */
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadProfiles(context);
        }
        return instance;
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String fileName(VpnProfile profile) {
        return profile.getUuid() + ".vp";
    }

    // One serialized file per profile; the preferences hold the set of their UUIDs.
    private void loadProfiles(Context context) {
        for (String uuid : getPrefs(context).getStringSet(PROFILE_LIST, new HashSet<String>())) {
            // A missing or unreadable file is printed and skipped, while its UUID stays in the
            // preferences until the next saveProfileList.
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                addProfile((VpnProfile) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public Collection<VpnProfile> getProfiles() {
        return profiles.values();
    }

    public void addProfile(VpnProfile profile) {
        // Keys are UUIDs, so two profiles of one name are both kept; the same UUID replaces the
        // earlier object.
        profiles.put(profile.getUuid().toString(), profile);
    }

    public void saveProfileList(Context context) {
        getPrefs(context).edit().putStringSet(PROFILE_LIST, new HashSet<>(profiles.keySet())).commit();
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(fileName(profile), Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first match in map order; name must not be null.
     */
    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (name.equals(profile.name))
                return profile;
        }
        return null;
    }

    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUuid().toString());
        context.deleteFile(fileName(profile));
        saveProfileList(context);
    }

    public static VpnProfile getProfileByUuid(Context context, String uuid) {
        // A null or unknown UUID gives null, which the callers check before use.
        return getInstance(context).profiles.get(uuid);
    }

    public static void setConnectedProfile(Context context, VpnProfile profile) {
        getPrefs(context).edit().putString(CONNECTED_PROFILE, profile.getUuid().toString()).commit();
    }

    public static void clearConnectedProfile(Context context) {
        getPrefs(context).edit().remove(CONNECTED_PROFILE).commit();
    }
}
