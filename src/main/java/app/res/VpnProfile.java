/*
 * Serializable VPN profile: a display name, credentials and imported configuration text under a
 * random UUID fixed at construction, which ProfileManager uses as map key and file name.
 */
package app.res;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    public String name;
    public String username;
    public String password;
    // The text of the imported configuration file.
    public String config;
    private UUID uuid;

    public VpnProfile(String name) {
        this.name = name;
        uuid = UUID.randomUUID();
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * The copy gets its own new UUID, so it is a separate profile and not an alias of this one.
     */
    public VpnProfile copy(String name) {
        VpnProfile copy = new VpnProfile(name);
        copy.username = username;
        copy.password = password;
        copy.config = config;
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
