/*
 * Base for the app's Robolectric tests. Before each test it clears the statics that would carry
 * state over, then offers helpers to seed preferences and profiles, start MainActivity, advance
 * the main looper and collect started activities. Data is seeded before startApp because the
 * fragment's first load reads what exists at that moment.
 */
package vpn.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gulfsupervpn.activities.MainActivity;
import com.gulfsupervpn.core.ConnectionStatus;
import com.gulfsupervpn.core.ICSOpenVPNApplication;
import com.gulfsupervpn.core.ProfileManager;
import com.gulfsupervpn.core.VpnStateMonitor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.res.VpnProfile;

// Starts each test as a new process would: the app's statics outlive a test in Robolectric's sandbox.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected VpnProfileFragment fragment;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetProfileManager();
        // listeners is private, so reflection clears it; otherwise activities of earlier tests
        // would still get state reports.
        Field listeners = VpnStateMonitor.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        ICSOpenVPNApplication.autoConnectPending = true;
        // The fragment's statics are set back to null, false and -1 so no test inherits another
        // test's values.
        VpnProfileFragment.serverEntries = null;
        VpnProfileFragment.vpnService = null;
        VpnProfileFragment.dataMissing = VpnProfileFragment.profilesReady = VpnProfileFragment.reloadRequested = false;
        VpnProfileFragment.disconnecting = false;
        VpnProfileFragment.selectedIndex = -1;
    }

    // The next ProfileManager.getInstance loads anew, as in a new process.
    protected static void forgetProfileManager() throws Exception {
        Field manager = ProfileManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    protected void put(String key, String value) {
        // commit writes at once, so the value is present before startApp.
        ICSOpenVPNApplication.prefs.edit().putString(key, value).commit();
    }

    // Starts the app as the launcher would and lets the fragment's first load run.
    protected void startApp() {
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The fragment is taken from its static instance field, which it must have set by now.
        fragment = VpnProfileFragment.instance;
        idle(1000);
    }

    // As imported profiles would be: listed and saved by ProfileManager.
    protected void addProfiles(String... names) {
        // Each profile's file is written, then the UUID set once; equal names are allowed.
        ProfileManager profiles = ProfileManager.getInstance(app);
        for (String name : names) {
            VpnProfile profile = new VpnProfile(name);
            profiles.addProfile(profile);
            ProfileManager.saveProfile(app, profile);
        }
        profiles.saveProfileList(app);
    }

    // The next activity the app started of that class (waiting for background tasks); those of
    // other classes before it are passed over.
    protected Intent awaitStarted(Class<?> activity) throws InterruptedException {
        // 250 tries with 20 ms sleeps give background threads about five seconds; idle(0) then
        // runs what they posted to the main looper.
        for (int i = 0; i < 250; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(20);
                idle(0);
            } else if (started.getComponent() != null
                    && activity.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    protected void idle(long millis) {
        // The paused main looper's clock moves forward by millis, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // What the VPN process would report.
    protected void report(String state) {
        // The level is always CONNECTING whatever the state.
        VpnStateMonitor.updateState(state, "", VpnStateMonitor.getStateResId(state), ConnectionStatus.CONNECTING, null);
    }
}
