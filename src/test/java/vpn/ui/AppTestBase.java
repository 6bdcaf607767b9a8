package vpn.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.gulfsupervpn.activities.MainActivity;
import com.gulfsupervpn.core.ICSOpenVPNApplication;
import com.gulfsupervpn.core.ProfileManager;
import com.gulfsupervpn.core.VpnStateMonitor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

// Starts each test as a new process would: the app's statics outlive a test in Robolectric's sandbox.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MainActivity main;
    protected VpnProfileFragment fragment;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field manager = ProfileManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field listeners = VpnStateMonitor.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        ICSOpenVPNApplication.autoConnectPending = true;
        VpnProfileFragment.serverEntries = null;
        VpnProfileFragment.vpnService = null;
        VpnProfileFragment.dataMissing = VpnProfileFragment.profilesReady = VpnProfileFragment.reloadRequested = false;
        VpnProfileFragment.disconnecting = false;
        VpnProfileFragment.selectedIndex = -1;
    }

    protected void put(String key, String value) {
        ICSOpenVPNApplication.prefs.edit().putString(key, value).commit();
    }

    // Starts the app as the launcher would and lets the fragment's first load run.
    protected void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = VpnProfileFragment.instance;
        idle(1000);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Background AsyncTask work runs on real threads; the main looper runs what it posts.
    protected void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }
}
