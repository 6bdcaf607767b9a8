/*
 * Keeps server-list settings in static fields and downloads a server list as trimmed UTF-8 text.
 * fetchServerDetails reads the primary URL through read and, only when that fails and a fallback
 * IP is given, retries with the same scheme and path but that IP as host.
 */
package com.gulfsupervpn.Ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SplashActivity {
    public static String[] gitFilenames, failOverIps;
    public static String failOverGitLink, currentProto, lastStatus;
    // Index 6 is sent while no protocol is chosen yet.
    public static String[] protoCodes = {"1", "2", "3", "5", "7", "8", "0"};

    // The server list served at url; where url cannot be read, the same path from failOverIp.
    // "" when neither answers.
    public static String fetchServerDetails(String code, String url, String failOverIp, String ipSource) {
        String details = read(url);
        if (details == null && failOverIp.length() > 0) {
            try {
                URL link = new URL(url);
                // getFile keeps path and query but the port of url is not carried over, so the
                // retry uses the scheme's default port.
                details = read(link.getProtocol() + "://" + failOverIp + link.getFile());
            } catch (IOException e) {
                details = null;
            }
        }
        return details == null ? "" : details;
    }

    /**
     * An empty body returns an empty string, not null, so it never triggers the fallback; only an
     * IOException does.
     */
    private static String read(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
