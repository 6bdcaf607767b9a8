/*
 * Profile tests: import through FileSelect and ConfigConverter, the picker switch, the editor's
 * Save, Delete and Copy results, and a requested reload. Each result goes back to MainActivity as
 * the system would return it, then the test checks the fragment's rows and what ProfileManager
 * holds in memory and, after forgetProfileManager, in storage.
 */
package vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gulfsupervpn.R;
import com.gulfsupervpn.activities.ConfigConverter;
import com.gulfsupervpn.activities.FileSelect;
import com.gulfsupervpn.activities.VPNPreferences;
import com.gulfsupervpn.core.ICSOpenVPNApplication;
import com.gulfsupervpn.core.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.res.VpnProfile;

public class ProfileTest extends AppTestBase {
    @Before
    public void twoServers() {
        put("currentProto", "P5");
        put("serverIPUDP", "01-A DE 127.0.0.1 udp 1194 0.0.0.0 P5\n02-B FR 127.0.0.1 udp 1195 0.0.0.0 P5");
    }

    // Runs an activity the app started for a result and hands that result back to the app.
    private Activity runForResult(Class<? extends Activity> type, Intent started, int... rows) {
        // Rows are clicked in order, so each click may act on the folder the previous one opened.
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        for (int row : rows)
            shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(row);
        // receiveResult pairs the result with the intent main started, so the app handles it as a
        // real return.
        shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Row text is toString, which is the profile name.
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++)
            rows.add(fragment.getListAdapter().getItem(i).toString());
        return rows;
    }

    @Test
    public void importMakesAProfileFromTheChosenFile() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "configs");
        folder.mkdir();
        Files.writeString(new File(folder, "Germany.ovpn").toPath(), "remote 127.0.0.1 1194\n");
        Files.writeString(new File(storage, "empty.ovpn").toPath(), "");
        startApp();

        // Rows 0 and 0: the sorted root lists configs before empty.ovpn, and configs holds only
        // Germany.ovpn.
        Activity chooser = runForResult(FileSelect.class, awaitStarted(FileSelect.class), 0, 0);
        assertEquals(new File(folder, "Germany.ovpn").getPath(), shadowOf(chooser).getResultIntent().getStringExtra("RESULT_PATH"));
        // The app then starts ConfigConverter for the chosen file; its result goes back to main.
        runForResult(ConfigConverter.class, awaitStarted(ConfigConverter.class));
        assertEquals(List.of("Germany"), rows());
        VpnProfile imported = ProfileManager.getInstance(app).getProfileByName("Germany");
        assertEquals("remote 127.0.0.1 1194\n", imported.config);

        // Run directly on the empty file: an empty read is refused, so nothing beyond Germany is
        // added.
        Activity converter = Robolectric.buildActivity(ConfigConverter.class, new Intent(app, ConfigConverter.class)
                .setAction(ConfigConverter.IMPORT_ACTION).setData(Uri.fromFile(new File(storage, "empty.ovpn")))).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(converter).getResultCode());
        assertEquals("Could not read the configuration file", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ProfileManager.getInstance(app).getProfiles().size());
    }

    @Test
    public void disabledPickerOpensNoChooser() throws Exception {
        // Set before startApp, so the first load sees it.
        ICSOpenVPNApplication.prefs.edit().putBoolean("disablePicker", true).commit();
        startApp();
        assertNull(awaitStarted(FileSelect.class));
    }

    /**
     * button is the form's child index: 3 Save, 4 Copy, 5 Delete; for Save the name field is first
     * set to Austria.
     */
    private void editorClick(Intent started, int button) {
        VPNPreferences editor = Robolectric.buildActivity(VPNPreferences.class, started).setup().get();
        // The content frame's first child is the LinearLayout the editor built.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        if (button == 3)
            ((EditText) form.getChildAt(0)).setText("Austria");
        form.getChildAt(button).performClick();
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    // Connect opens the editor for every listed profile, A's then B's; the last one opened is B.
    private Intent[] editors() throws Exception {
        addProfiles("A", "B");
        startApp();
        fragment.connectButton.performClick();
        Intent[] editors = {awaitStarted(VPNPreferences.class), awaitStarted(VPNPreferences.class)};
        // Ordered so index 0 holds A's editor and index 1 B's, whichever arrived first.
        if (ProfileManager.getProfileByUuid(app, editors[0].getStringExtra("com.gulfsupervpn.profileUUID")).name.equals("B"))
            return new Intent[]{editors[1], editors[0]};
        return editors;
    }

    @Test
    public void saveRenamesAndTheProfilesLast() throws Exception {
        editorClick(editors()[1], 3);
        assertEquals(List.of("A", "Austria"), rows());
        forgetProfileManager();
        assertNotNull(ProfileManager.getInstance(app).getProfileByName("Austria"));
    }

    @Test
    public void deleteDropsTheRow() throws Exception {
        editorClick(editors()[1], 5);
        assertEquals(List.of("A"), rows());
        assertNull(ProfileManager.getInstance(app).getProfileByName("B"));
    }

    @Test
    public void copyAddsAProfileWithANewNameOnly() throws Exception {
        Intent[] editors = editors();
        editorClick(editors[0], 4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("B");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(app.getString(R.string.duplicate_profile_name), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ProfileManager.getInstance(app).getProfiles().size());

        editorClick(editors[1], 4);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers copy_of_profile formatted with the source profile's name.
        assertEquals(app.getString(R.string.copy_of_profile, "B"), ((EditText) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(rows().contains("Copy of B"));
        Intent copyEditor = awaitStarted(VPNPreferences.class);
        assertEquals(ProfileManager.getInstance(app).getProfileByName("Copy of B").getUuid().toString(),
                copyEditor.getStringExtra("com.gulfsupervpn.profileUUID"));
        // The copy's row, shown after the list was, is laid out again when its editor deletes it.
        idle(100);
        editorClick(copyEditor, 5);
        idle(100);
        // getChildCount counts row views on screen, so 2 means the deleted copy's view is gone.
        assertEquals(2, fragment.getListView().getChildCount());
    }

    @Test
    public void reloadRequestedDeletesEveryProfileFirst() throws Exception {
        addProfiles("A", "B");
        // Set after addProfiles, so saved profiles exist when the reload starts.
        VpnProfileFragment.reloadRequested = true;
        startApp();
        assertEquals(0, fragment.getListAdapter().getCount());
        forgetProfileManager();
        assertEquals(0, ProfileManager.getInstance(app).getProfiles().size());
    }
}
