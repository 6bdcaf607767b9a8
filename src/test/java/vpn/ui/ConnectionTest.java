/*
 * Connection tests that drive the fragment's connect button through a full start, a second click
 * while connecting, disconnect, repeated reconnecting and auto-connect. Setup seeds a protocol and
 * two servers and wires binding to the OpenVPNService instance the test holds; launch then runs
 * LaunchVPN, grants consent and feeds the started service intent to onStartCommand. Checks read
 * the status view, toasts, dialogs, the button and whether the service stopped itself.
 */
package vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gulfsupervpn.LaunchVPN;
import com.gulfsupervpn.R;
import com.gulfsupervpn.activities.FileSelect;
import com.gulfsupervpn.activities.MainActivity;
import com.gulfsupervpn.core.OpenVPNService;
import com.gulfsupervpn.core.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.res.VpnProfile;

public class ConnectionTest extends AppTestBase {
    private OpenVPNService service;

    @Before
    public void serversAndService() {
        put("currentProto", "P5");
        // Two servers, named 01-A and 02-B; the auto-connect test names 01-A.
        put("serverIPUDP", "01-A DE 127.0.0.1 udp 1194 0.0.0.0 P5\n02-B FR 127.0.0.1 udp 1195 0.0.0.0 P5\n");
        // The system's part of bindService: the service's own binder.
        service = Robolectric.buildService(OpenVPNService.class).create().get();
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        // The action must be START_SERVICE, since onBind returns the stop binder only then.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OpenVPNService.class), service.onBind(bind));
    }

    private String status() {
        return MainActivity.statusView.getText().toString();
    }

    // Runs the LaunchVPN that the app started, gives the system's VPN consent, and runs the service
    // that LaunchVPN then starts.
    private VpnProfile launch() throws Exception {
        Intent launch = awaitStarted(LaunchVPN.class);
        LaunchVPN launcher = Robolectric.buildActivity(LaunchVPN.class, launch).setup().get();
        Intent consent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // RESULT_OK makes onActivityResult start the service with the profile UUID.
        shadowOf(launcher).receiveResult(consent, Activity.RESULT_OK, null);
        Intent start;
        // Other services the app started are passed over until the one carrying the profile UUID.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.hasExtra("com.gulfsupervpn.profileUUID"));
        service.onStartCommand(start, 0, 1);
        // The profile LaunchVPN was started for, looked up by the extra it read.
        return ProfileManager.getProfileByUuid(app, launch.getStringExtra("com.gulfsupervpn.shortcutProfileUUID"));
    }

    private void connect() throws Exception {
        addProfiles("A", "B");
        startApp();
        fragment.connectButton.performClick();
        launch();
        idle(1000);
    }

    @Test
    public void connectLaunchesAListedProfileAndWaitsWhileConnecting() throws Exception {
        addProfiles("A", "B");
        startApp();
        fragment.connectButton.performClick();
        assertEquals(View.VISIBLE, fragment.animationView.getVisibility());
        VpnProfile profile = launch();
        assertNotNull(profile);
        assertEquals("YOUR_VPN_USERNAME", profile.username);
        assertEquals(app.getString(R.string.state_connecting), status());

        fragment.connectButton.performClick();
        assertEquals("Please wait, VPN connecting...", ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertEquals("Connected", status());
        // Reading back from files shows the username was stored, not only set in memory.
        forgetProfileManager();
        assertEquals("YOUR_VPN_USERNAME", ProfileManager.getProfileByUuid(app, profile.getUuid().toString()).username);
    }

    @Test
    public void connectWithTwoProfilesOfOneNameLaunchesTheListedOne() throws Exception {
        addProfiles("A", "A");
        startApp();
        fragment.connectButton.performClick();
        assertEquals(fragment.getListAdapter().getItem(0), launch());
    }

    @Test
    public void connectWithAnEmptyListLeavesTheButtonReady() throws Exception {
        startApp();
        fragment.connectButton.performClick();
        idle(5000);
        assertTrue(fragment.connectButton.isClickable());
        assertEquals(app.getString(R.string.connect_button), fragment.connectButton.getText().toString());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void disconnectStopsTheService() throws Exception {
        connect();
        fragment.connectButton.performClick();
        assertEquals("disconnectButton", MainActivity.prefs.getString("disconnectCause", ""));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.state_noprocess), status());
        assertEquals(R.drawable.connect_button, shadowOf(fragment.connectButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void thirdReconnectingInARowOpensTheFailureDialog() throws Exception {
        connect();
        report("RECONNECTING");
        report("RECONNECTING");
        report("CONNECTED");
        report("RECONNECTING");
        report("RECONNECTING");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        report("RECONNECTING");
        // The dialog appears only after pending main-looper tasks run.
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Failed!", ((TextView) dialog.findViewById(R.id.hourText)).getText().toString());
        assertTrue(shadowOf(service).isStoppedBySelf());

        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.state_noprocess), status());

        // After cancel, three more open the dialog again; its OK button starts LaunchVPN anew.
        report("RECONNECTING");
        report("RECONNECTING");
        report("RECONNECTING");
        idle(0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(awaitStarted(LaunchVPN.class));
    }

    @Test
    public void autoConnectConnectsOnceWhenTheServersAreListed() throws Exception {
        put("autoConnectServer", "01-A");
        startApp();
        assertNotNull(awaitStarted(FileSelect.class));
        addProfiles("A", "B");
        controller.pause().resume();
        assertNotNull(launch());
        controller.pause().resume();
        idle(1000);
        assertNull(awaitStarted(LaunchVPN.class));
    }
}
