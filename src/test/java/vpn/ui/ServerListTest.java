/*
 * Robolectric tests of how the main screen loads and refreshes its server lists. A local
 * HttpServer serves each protocol's server file by path out of `files`, and the fail-over
 * preferences point either at it (`live`) or at a port where nothing listens (`dead`). Each test
 * sets preferences with put, starts the app and then drives the first load, reconnect failures,
 * updateServerList or updateServerConfig. It then checks the stored preferences,
 * VpnProfileFragment.serverEntries, the status texts and which activity was started.
 */
package vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gulfsupervpn.LaunchVPN;
import com.gulfsupervpn.activities.FileSelect;
import com.gulfsupervpn.activities.MainActivity;
import com.gulfsupervpn.core.ICSOpenVPNApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ServerListTest extends AppTestBase {
    /**
     * Two servers, one per line, each with seven space-separated fields, so parsing both gives the
     * 14 entries checked in updateServerListStoresTheServersOnlyWithANetwork.
     */
    private static final String TWO_SERVERS = "01-A DE 127.0.0.1 udp 1194 0.0.0.0 P5\n02-B FR 127.0.0.1 udp 1195 0.0.0.0 P5";
    // The server files a fail-over source serves, by path.
    private final Map<String, String> files = new HashMap<>();
    private HttpServer server;
    private String live, dead;

    @Before
    public void failOverSources() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back into `live` once
        // the server is running.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path with no entry in `files` is answered 404. A stored empty string is still a
            // 200, but with length -1, which HttpServer takes to mean no body follows.
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        live = "127.0.0.1:" + server.getAddress().getPort();
        // A port bound and then released at the end of this block, so nothing listens there and
        // fetches from `dead` are expected to fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            dead = "127.0.0.1:" + closed.getLocalPort();
        }
        // Five file names and five fail-over addresses, which the tests pair in order with P3, P5,
        // P7, P8 and P1; all addresses start out pointing at the live server.
        put("allProtoGitFilenameList", "p3.txt,p5.txt,p7.txt,p8.txt,p1.txt");
        put("allProtoFailOverIPList", String.join(",", live, live, live, live, live));
        put("allProtoFailOverGitLink", "http://" + live + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String pref(String key) {
        // A missing key reads as "", the same value the tests expect for a list that was cleared.
        return ICSOpenVPNApplication.prefs.getString(key, "");
    }

    @Test
    public void firstLoadOpensTheChooserWhileProfilesAreFewerThanServers() throws Exception {
        put("currentProto", "P3");
        startApp();
        assertNotNull(awaitStarted(FileSelect.class));
        assertEquals(7, VpnProfileFragment.serverEntries.length);
    }

    @Test
    public void firstLoadListsAsManyProfilesAsServersSortedByName() throws Exception {
        // Two servers and two profiles: the counts match, so no chooser opens. Profiles added as B
        // then A are listed as A then B.
        put("serverIPUDP", TWO_SERVERS);
        addProfiles("B", "A");
        startApp();
        assertEquals("A", fragment.getListAdapter().getItem(0).toString());
        assertEquals("B", fragment.getListAdapter().getItem(1).toString());
        assertNull(awaitStarted(FileSelect.class));
    }

    @Test
    public void updateServerListStoresTheServersOnlyWithANetwork() throws Exception {
        startApp();
        put("serverIPUDP", TWO_SERVERS);
        // With a network, updateServerList copies serverIPUDP into apiData and parses it.
        fragment.updateServerList(false, false);
        assertEquals(TWO_SERVERS, pref("apiData"));
        assertEquals(14, VpnProfileFragment.serverEntries.length);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes updateServerList only set the status text. apiData
        // keeps the earlier two servers even though serverIPUDP is now empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        put("serverIPUDP", "");
        fragment.updateServerList(false, false);
        assertEquals("No internet connection!", MainActivity.connectionStatus);
        assertEquals(TWO_SERVERS, pref("apiData"));
    }

    // The second failure in a row: the first one's dialog, then three more RECONNECTING.
    private void failTwice() {
        // Six reports make up the two failures of three RECONNECTING each.
        for (int i = 0; i < 6; i++)
            report("RECONNECTING");
        idle(0);
    }

    @Test
    public void secondFailureFetchesTheProtocolsFileAndConnectsAgain() throws Exception {
        put("currentProto", "P5");
        // The stored list is tagged P8 while the current protocol is P5. The expected serverIPUDP
        // therefore shows that the list came from /p5.txt and not from the old value.
        put("serverIPUDP", "01-A DE 127.0.0.1 udp 1194 0.0.0.0 P8\n02-B FR 127.0.0.1 udp 1195 0.0.0.0 P8");
        files.put("/p5.txt", TWO_SERVERS);
        addProfiles("A", "B");
        startApp();
        failTwice();
        assertEquals("Updating config...", MainActivity.statusView.getText().toString());
        assertNotNull(awaitStarted(LaunchVPN.class));
        assertEquals(TWO_SERVERS, pref("serverIPUDP"));
        assertEquals(TWO_SERVERS, pref("apiData"));
        // udpMode is stored as the string "true", not as a boolean.
        assertEquals("true", pref("udpMode"));
    }

    @Test
    public void unreachablePingOnlyWarns() throws Exception {
        put("currentProto", "P5");
        put("serverIPUDP", TWO_SERVERS);
        // A name under the reserved .invalid domain never resolves, so the ping after the second
        // failure fails. Only a toast results, and the server list stays unchanged.
        put("pingURL", "nohost.invalid");
        addProfiles("A", "B");
        startApp();
        failTwice();
        assertEquals("Something went wrong, please check your internet connection and try again.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(TWO_SERVERS, pref("serverIPUDP"));
    }

    @Test
    public void eachProtocolFetchesItsFileFromTheLinkOrItsFailOverAddress() throws Exception {
        startApp();
        files.put("/p3.txt", "03-C US 127.0.0.1 tcp 22 0.0.0.0 P3");
        files.put("/p7.txt", "07-D NL 127.0.0.1 udp 1197 0.0.0.0 P7");
        files.put("/p1.txt", "new P1 list");
        put("currentProto", "P3");
        // P3 is fetched through allProtoFailOverGitLink and stored under serverIPSSH.
        fragment.updateServerConfig();
        assertEquals(files.get("/p3.txt"), pref("serverIPSSH"));

        put("currentProto", "P1");
        put("serverIPSS", "kept P1 list");
        // Even though /p1.txt is served, the stored P1 list under serverIPSS is kept.
        fragment.updateServerConfig();
        assertEquals("kept P1 list", pref("serverIPSS"));

        // With the link dead, P7 is still fetched from its address in allProtoFailOverIPList.
        put("allProtoFailOverGitLink", "http://" + dead + "/");
        put("currentProto", "P7");
        fragment.updateServerConfig();
        assertEquals(files.get("/p7.txt"), pref("serverIPUDP"));

        // Once the link and every fail-over address are dead, the P8 fetch leaves serverIPUDP
        // empty.
        put("allProtoFailOverIPList", String.join(",", dead, dead, dead, dead, dead));
        put("currentProto", "P8");
        fragment.updateServerConfig();
        assertEquals("", pref("serverIPUDP"));
    }

    @Test
    public void defaultSourceChoosesTheProtocolWhenNoneIsChosen() throws Exception {
        startApp();
        put("defaultFailOverGitFilename", "default.txt");
        put("defaultFailOverIP", live);
        String[][] cases = {
                {"P3 03-C US 127.0.0.1 tcp 22 0.0.0.0", "serverIPSSH", "P3"},
                {"P7 07-D NL 127.0.0.1 udp 1197 0.0.0.0", "serverIPUDP", "P7"},
                {"ss-list 1", "serverIPSS", "P1"}};
        for (String[] c : cases) {
            files.put("/default.txt", c[0]);
            // Each case sets currentProto, so it is cleared again to make the default source
            // decide every time.
            put("currentProto", "");
            fragment.updateServerConfig();
            // The file's text picks the key and protocol: a P3 line goes to serverIPSSH with P3, a
            // P7 line to serverIPUDP with P7, and other text to serverIPSS with P1.
            assertEquals(c[0], pref(c[1]));
            assertEquals(c[2], pref("currentProto"));
        }
    }
}
