/*
 * Config-picking helpers: a preference flag, false unless set, that turns the picker off, and a
 * GET_CONTENT intent limited to openable content of a config type's MIME type.
 */
package vpn.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class ConfigFiles {
    public enum ConfigType {
        OVPN_CONFIG("application/x-openvpn-profile");

        final String mimeType;

        ConfigType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static boolean isPickerDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disablePicker", false);
    }

    public static Intent getPickerIntent(Context context, ConfigType type) {
        return new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(type.mimeType);
    }
}
