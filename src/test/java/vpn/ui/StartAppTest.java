/*
 * Checks the screen right after a plain start with no preferences set: a Connect button, an empty
 * profile list and an empty status. It also checks that no server entries were parsed and that the
 * FileSelect chooser was not opened.
 */
package vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gulfsupervpn.activities.FileSelect;
import com.gulfsupervpn.activities.MainActivity;

import org.junit.Test;

public class StartAppTest extends AppTestBase {
    @Test
    public void startsOnTheProfileScreen() throws Exception {
        startApp();
        assertNotNull(fragment);
        assertEquals("Connect", fragment.connectButton.getText().toString());
        assertNotNull(fragment.getListView());
        assertEquals(0, fragment.getListAdapter().getCount());
        assertEquals("", MainActivity.statusView.getText().toString());
        // No server text: the first load adds and opens nothing.
        assertNull(VpnProfileFragment.serverEntries);
        assertNull(awaitStarted(FileSelect.class));
    }
}
