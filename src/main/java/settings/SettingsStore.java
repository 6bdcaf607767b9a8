/*
 * Eagerly built singleton with no state; getInstance always returns the same object.
 */
package settings;

public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }
}
