/*
 * Shows the VPN profile list and drives connecting and disconnecting from one button. A tap picks
 * a random list row, saves that profile and starts the VPN launch activity, while a binding to the
 * VPN service lets the fragment stop the tunnel. Server data is read from shared preferences,
 * refreshed by updateServerConfig on a background task, and split into whitespace tokens in
 * serverEntries, counted as seven tokens per server. VPN state callbacks count reconnect events
 * and hand repeated failures to handleConnectFailure, which retries, refreshes config or restarts
 * the process. Most flags are static and shared with the main activity, so the last created
 * instance and the bound service stay reachable from static code.
 */
package vpn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.gulfsupervpn.Ads.SplashActivity;
import com.gulfsupervpn.LaunchVPN;
import com.gulfsupervpn.R;
import com.gulfsupervpn.activities.ConfigConverter;
import com.gulfsupervpn.activities.FileSelect;
import com.gulfsupervpn.activities.MainActivity;
import com.gulfsupervpn.activities.VPNPreferences;
import com.gulfsupervpn.core.ConnectionStatus;
import com.gulfsupervpn.core.ICSOpenVPNApplication;
import com.gulfsupervpn.core.IVpnService;
import com.gulfsupervpn.core.OpenVPNService;
import com.gulfsupervpn.core.ProfileManager;
import com.gulfsupervpn.core.VpnStateMonitor;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import app.res.VpnProfile;

import settings.SettingsStore;

public class VpnProfileFragment extends ListFragment implements VpnStateMonitor.StateListener {
    /**
     * Created in onCreate; retryConnect posts the delayed re-enable of the connect button on it.
     */
    Handler handler = null;
    public Button connectButton = null;
    LottieAnimationView animationView;
    String statusText = "";
    public int pendingAttempts = 0;
    String ipSource = "";
    SettingsStore settings = SettingsStore.getInstance();
    /**
     * updateInProgress is set while handleConnectFailure refreshes config and is cleared on the UI
     * thread when updateServerConfig finishes; while it is set, handleConnectFailure does nothing.
     */
    boolean busy = false, updateInProgress = false;
    /**
     * dataMissing stops ProfileLoadTask from fetching server data again and is cleared by
     * updateServerList; connectedFlag is set when the server list is refreshed while the status
     * reads "Connected".
     */
    public static boolean reconnectPending,dataMissing,connectedFlag;
    boolean configChanged = false;
    public static boolean showProfiles = true, profilesReady = false, apiDataSet = false;
    /**
     * serverAddresses is the serverIPUDP preference split on whitespace at each connect attempt;
     * serverEntries holds the split server data, seven tokens per server, and stays null until
     * data has been loaded.
     */
    public static String[] serverAddresses, serverEntries;
    public static String connectionTag = "";
    public static boolean connecting,startRequested;
    /**
     * selectedIndex is the list row of the last random pick, -1 before any pick;
     * connectRandomServer avoids repeating it when more than one row exists.
     */
    public static int selectedIndex = -1, pendingIndex = -1;
    public static boolean connectInProgress = false;
    public static boolean reloadRequested = false;
    /**
     * disconnecting is true only while disconnectVpn calls stopVpn, and the connect button refuses
     * to start a connection while it is set.
     */
    static boolean autoConnect,disconnecting,updatingConfig;
    /**
     * Filled when a bind from onResume or connectProfile completes, and cleared when the service
     * disconnects; while it is null, every stop request in this class is skipped.
     */
    public static IVpnService vpnService;
    /**
     * Turns the raw binder into the service interface and publishes it in the static field, so
     * static code such as restartApp can stop the VPN.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            vpnService = IVpnService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            vpnService = null;
        }
    };
    protected VpnProfile pendingProfile = null;
    /**
     * reconnectCount counts RECONNECTING events since the last reset; failureCount is 0 or 1,
     * because handleConnectFailure either raises it from 0 to 1 or resets it from 1 to 0, and
     * CONNECTED or a config refresh also resets it.
     */
    int reconnectCount = 0, failureCount = 0;

    /**
     * Set in onCreate so static callers reach the most recently created fragment.
     */
    public static VpnProfileFragment instance = null;

    /**
     * Looks the manager up on each call, bound to the main activity, so it depends on
     * MainActivity.instance being set.
     */
    private ProfileManager getProfileManager() {
        return ProfileManager.getInstance(MainActivity.instance);
    }

    private Handler uiHandler = new Handler();

    private ArrayAdapter<VpnProfile> profileAdapter;

    /**
     * Sorts profiles by name with null profiles and null names first. reloadProfiles feeds it to a
     * TreeSet, where equal names compare as 0, so only one profile per name gets a row.
     */
    static class ProfileNameComparator implements Comparator<VpnProfile> {

        @Override
        public int compare(VpnProfile object1, VpnProfile object2) {
            // The same reference compares equal, which also covers both arguments being null.
            if (object1 == object2)
                return 0;

            if (object1 == null)
                return -1;
            if (object2 == null)
                return 1;

            if (object1.name == null)
                return -1;
            if (object2.name == null)
                return 1;

            return object1.name.compareTo(object2.name);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        instance = this;
        // A permit-all thread policy means network or disk work done on this thread later raises
        // no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Registers for VPN state callbacks; onDestroy removes the registration.
        VpnStateMonitor.addStateListener(this);
        handler = new Handler();

    }

    /**
     * Adds no menu items, even though onCreate asked for an options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.vpn_profile_list, container, false);
        connectButton = layout.findViewById(R.id.connectButton);
        animationView = layout.findViewById(R.id.animationView);
        // The starting look is the disconnect button only when the service is bound and the status
        // view reads exactly "Connected"; the click handler below compares with the
        // connected_state string resource instead.
        if (vpnService != null && MainActivity.statusView.getText().toString().equals("Connected")) {
            connectButton.setBackgroundDrawable(MainActivity.instance.getResources().getDrawable(R.drawable.disconnect_button));
            connectButton.setText(R.string.disconnect_button);
        } else {
            connectButton.setBackgroundDrawable(MainActivity.instance.getResources().getDrawable(R.drawable.connect_button));
            connectButton.setText(R.string.connect_button);
        }
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the main activity reports a connection attempt, a tap only shows a toast;
                // otherwise a connected status disconnects, and any other status starts a
                // connection unless a disconnect is under way.
                if (!MainActivity.isConnecting) {
                    if (
                            MainActivity.statusView.getText().toString()
                                    .equals(getString(R.string.connected_state))
                    ) {
                        // To Disconnect
                        disconnectVpn("disconnectButton");
                    } else {
                        if (disconnecting) {
                            Toast.makeText(getActivity(), "Please wait, VPN Disconnecting...", Toast.LENGTH_SHORT).show();
                        } else {
                            startVpnFromButton();
                        }
                    }
                } else
                    Toast.makeText(getActivity(), "Please wait, VPN connecting...", Toast.LENGTH_SHORT).show();
            }
        });

        return layout;
    }

    /**
     * Returns true on every path. It opens the file chooser only when the picker is not disabled
     * and a picker intent for OpenVPN configs exists; otherwise nothing happens.
     */
    private boolean importIfAvailable() {

        if (ConfigFiles.isPickerDisabled(getActivity())
        ) return true;

        if (
                ConfigFiles.getPickerIntent(
                        getActivity(), ConfigFiles.ConfigType.OVPN_CONFIG
                ) != null
        ) {

            openFileChooser();
        }

        return true;
    }

    /**
     * The chosen path comes back in onActivityResult under SELECT_OPENVPN_TO_IMPORT as the
     * RESULT_PATH extra; inline selection is switched off.
     */
    private void openFileChooser() {

        Intent fileselect = new Intent(MainActivity.instance,
                FileSelect.class);
        fileselect.putExtra("com.gulfsupervpn.NO_INLINE_SELECTION", true);
        fileselect.putExtra("Notepad",
                R.string.import_configuration_file);
        startActivityForResult(fileselect, SELECT_OPENVPN_TO_IMPORT);
    }

    /**
     * The converter's result returns under IMPORT_PROFILE with the new profile's UUID, which
     * onActivityResult adds as a row.
     */
    private void importConfigFile(Uri data) {
        Intent conversionIntent = new Intent(MainActivity.instance,
                ConfigConverter.class);

        conversionIntent.setAction(ConfigConverter.IMPORT_ACTION);
        conversionIntent.setData(data);
        startActivityForResult(conversionIntent, IMPORT_PROFILE);

    }

    /**
     * Records "restartApp" as the disconnect cause before stopping the VPN, clears two
     * main-activity flags, finishes the activity and its task, and ends the process. Callers clear
     * any preferences that must not survive before they call this, as handleConnectFailure does.
     */
    public static void restartApp() {
        if (vpnService != null) {
            try {
                MainActivity.prefsEditor.putString("disconnectCause", "restartApp");
                MainActivity.prefsEditor.commit();
                vpnService.stopVpn(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        MainActivity.configLoaded = false;
        MainActivity.sessionStarted = false;
        MainActivity.instance.finish();
        MainActivity.instance.finishAndRemoveTask();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Builds a new adapter on each call, so the rows always mirror the profile manager's current
     * profiles, sorted by name with one row per name.
     */
    private void reloadProfiles() {
        profileAdapter = new ProfileAdapter(MainActivity.instance, R.layout.vpn_list_item, R.id.vpn_item_title);

        Collection<VpnProfile> allProfiles = getProfileManager().getProfiles();

        Set<VpnProfile> sortedProfiles = new TreeSet<>(new ProfileNameComparator());
        sortedProfiles.addAll(allProfiles);

        // Items are added before the adapter is attached.
        profileAdapter.addAll(sortedProfiles);
        setListAdapter(profileAdapter);
    }

    /**
     * Loads server data and reconciles it with the stored profiles. Data is read off the UI
     * thread, and the list updates and auto-connect run back on it.
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, Void> {
        private Activity activity;

        public ProfileLoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                final Collection<VpnProfile> profiles = getProfileManager().getProfiles();

                // Simplified, this fetches only when dataMissing is false, serverEntries is still
                // null, and either there are no profiles or a reload was requested; the middle
                // serverEntries != null test can never hold together with the last one.
                if (!dataMissing && (profiles.isEmpty() || serverEntries != null || reloadRequested)
                        && serverEntries == null) {

                    reloadRequested = false;
                    apiDataSet = true;
                    String serverData = "";
                    // Prefers the cached apiData preference; only when it is empty does it read
                    // through getServerData.
                    if (MainActivity.prefs.getString("apiData", "").length() == 0) {
                        serverData = getServerData(0);
                    } else {
                        serverData = MainActivity.prefs.getString("apiData", "");
                    }


                    if (serverData.length() > 0) {
                        // Tabs and line breaks become spaces before splitting on whitespace runs,
                        // so two lines of seven fields each give 14 tokens, counted below as 2
                        // servers.
                        String data = serverData.replaceAll("[\\t\\n\\r]", " ");
                        serverEntries = data.split("\\s+");

                    } else {
                        // No data marks the load as missing and ready and skips the UI step, so
                        // later runs do not retry the fetch until updateServerList clears
                        // dataMissing.
                        dataMissing = true;
                        profilesReady = true;
                        return null;
                    }

                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (serverEntries != null) {
                                // Fewer profiles than servers starts an import and hides the list;
                                // with 14 tokens and 1 profile, 1 < 14 / 7 = 2 takes this branch.
                                if (profiles.size() < (serverEntries.length / 7)) {
                                    importIfAvailable();
                                    showProfiles = false;

                                } else {
                                    // When the counts match and no user is saved, the list is
                                    // rebuilt once; profilesReady blocks a second rebuild, and
                                    // dataMissing stops later fetches. applyCredentials saves a
                                    // user, which closes this path afterwards.
                                    if (!dataMissing && !profilesReady && profiles.size() == (serverEntries.length / 7) &&
                                            MainActivity.prefs.getString("user", "").equals("")) {
                                        profilesReady = true;
                                        reloadProfiles();
                                        dataMissing = true;
                                    }

                                    // The pending flag is cleared before the simulated tap, so the
                                    // automatic connect fires once per pending request.
                                    if (MainActivity.autoConnectServer.length() > 0 && ICSOpenVPNApplication.autoConnectPending) {
                                        ICSOpenVPNApplication.autoConnectPending = false;
                                        connectButton.performClick();
                                    }
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure is printed and swallowed; onPostExecute still runs.
                System.out.println(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch. Clearing all profiles here lets the fetch
            // run, because reloadRequested is still set when doInBackground checks it.
            if (reloadRequested) {
                deleteAllProfiles();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Records in preferences that a profile load has run; commit writes synchronously.
            MainActivity.prefsEditor.putBoolean("profile", true);
            MainActivity.prefsEditor.commit();

        }
    }

    /**
     * Persists both the profile list and the profile, then appends a row without re-sorting.
     */
    private void addProfile(VpnProfile profile) {
        getProfileManager().addProfile(profile);
        getProfileManager().saveProfileList(MainActivity.instance);
        getProfileManager().saveProfile(MainActivity.instance, profile);
        profileAdapter.add(profile);
    }

    private void editProfile(VpnProfile profile) {
        // Remembered so that a RESULT_DELETED result can remove this profile's row.
        pendingProfile = profile;
        // The UUID is passed under a key prefixed with the package name; the editor's answer
        // returns under START_VPN_PROFILE, and the transition below is switched off.
        Intent vprefsintent = new Intent(MainActivity.instance, VPNPreferences.class)
                .putExtra(MainActivity.instance.getPackageName() + ".profileUUID", profile.getUuid().toString());
        startActivityForResult(vprefsintent, START_VPN_PROFILE);
        MainActivity.instance.overridePendingTransition(0, 0);
    }

    /**
     * Asks for a profile name. A null source creates an empty profile, and a non-null one makes a
     * copy with a prefilled "copy of" name. The neutral button starts an import instead, and
     * without a main activity nothing is shown.
     */
    private void showProfileDialog(final VpnProfile source) {
        Context context = MainActivity.instance;
        if (context != null) {
            final EditText entry = new EditText(context);
            entry.setSingleLine();
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);

            if (source == null) {
                dialog.setTitle(R.string.menu_add_profile);
            } else {
                dialog.setTitle(context.getString(R.string.duplicate_profile_title, source.name));
                entry.setText(getString(R.string.copy_of_profile, source.name));
            }
            dialog.setMessage(R.string.add_profile_name_prompt);
            dialog.setView(entry);
            dialog.setNeutralButton(R.string.menu_import_short, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    importIfAvailable();
                }
            });

            dialog.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String name = entry.getText().toString();
                            // The name must not match an existing profile exactly; a new name is
                            // added and opened in the editor, and a taken name only shows a toast.
                            if (getProfileManager().getProfileByName(name) == null) {
                                VpnProfile profile = null;
                                if (source != null) {
                                    profile = source.copy(name);
                                } else {
                                    profile = new VpnProfile(name);
                                }
                                addProfile(profile);
                                editProfile(profile);
                            } else
                                Toast.makeText(MainActivity.instance, R.string.duplicate_profile_name, Toast.LENGTH_LONG).show();
                        }
                    }
            );
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.create().show();
        }
    }

    /**
     * Removes the first row's profile and rebuilds the adapter each pass until the manager holds
     * none. It needs an adapter to exist, and each pass must shrink the manager's collection for
     * the loop to end.
     */
    public void deleteAllProfiles() {
        while (getProfileManager().getProfiles().size() > 0) {
            VpnProfile profile = (VpnProfile) getListAdapter().getItem(0);
            getProfileManager().removeProfile(MainActivity.instance, profile);
            reloadProfiles();
        }
    }

    /**
     * Runs updateServerConfig in the background; the URL parameters are ignored.
     */
    private class ConfigFetchTask extends AsyncTask<URL, Integer, Long> {

        // Do the long-running work in here
        @Override
        protected Long doInBackground(URL... urls) {
            updateServerConfig();
            return 0L;
        }

        // This is called when doInBackground() is finished
        @Override
        protected void onPostExecute(Long result) {
            // Runs on the UI thread after the refresh, so the status change and the new connection
            // attempt follow the fetch; this happens whatever flag refreshConfig was given.
            MainActivity.statusView.setText("Please wait");
            retryConnect();
        }
    }

    public void refreshConfig(boolean reconnect) {
        // Only records the flag in the static updatingConfig; the task itself does not read it.
        updatingConfig = reconnect;
        new ConfigFetchTask().execute();
    }

    /**
     * Refreshes server details in preferences. Without a saved protocol it fetches with the
     * default filename and IP and learns the protocol from the reply; with one, each protocol
     * refetches from its own list entry only when its stored value is missing or stale. It ends by
     * marking config loaded and, on the UI thread, clearing the update flag and counters and
     * reloading the server list without reconnecting.
     */
    public void updateServerConfig() {
        String dataCount = "";
        // The filename and IP lists are comma-separated preferences; the branches below index them
        // from 0 to 4, so each needs five entries.
        SplashActivity.gitFilenames = ICSOpenVPNApplication.prefs.getString(
                "allProtoGitFilenameList", "").split(",");
        SplashActivity.failOverIps = ICSOpenVPNApplication.prefs.getString(
                "allProtoFailOverIPList", "").split(",");
        SplashActivity.failOverGitLink = ICSOpenVPNApplication.prefs.getString(
                "allProtoFailOverGitLink", "");

        String currentFile = ICSOpenVPNApplication.prefs.getString(
                "defaultFailOverGitFilename", "");
        String defaultIP = ICSOpenVPNApplication.prefs.getString(
                "defaultFailOverIP", "");
        if (ICSOpenVPNApplication.prefs.getString("currentProto", "").length() == 0) {

            String details = SplashActivity.fetchServerDetails(SplashActivity.protoCodes[6],
                    SplashActivity.failOverGitLink + currentFile, defaultIP, ipSource);
            String[] pdata = details.split(" ");
            // A reply with more than two space-separated fields is filed by its first field: a
            // reply of four fields starting with P5 goes to serverIPUDP, sets udpMode true and
            // makes P5 the current protocol, while P3 goes to serverIPSSH with udpMode false. A
            // shorter reply is stored under serverIPSS as protocol P1.
            if (pdata.length > 2) {

                if(pdata[0].equals("P3")){
                    MainActivity.prefsEditor.putString("serverIPSSH", details);
                    MainActivity.prefsEditor.putString("udpMode","false");
                }else {
                    MainActivity.prefsEditor.putString("serverIPUDP", details);
                    MainActivity.prefsEditor.putString("udpMode","true");
                }
                MainActivity.prefsEditor.putString("currentProto", pdata[0]);

            } else {
                MainActivity.prefsEditor.putString("serverIPSS", details);
                MainActivity.prefsEditor.putString("udpMode","false");
                MainActivity.prefsEditor.putString("currentProto", "P1");
            }

            MainActivity.prefsEditor.commit();
            SplashActivity.currentProto = ICSOpenVPNApplication.prefs.getString("currentProto", "");

        } else {
            SplashActivity.currentProto = ICSOpenVPNApplication.prefs.getString("currentProto", "");

            // Protocol P1 reads list entry 4 and fetches only when serverIPSS is empty, but always
            // sets udpMode to false.
            if (SplashActivity.currentProto.equals("P1")) {
                //update P1
                currentFile = SplashActivity.gitFilenames[4];
                defaultIP = SplashActivity.failOverIps[4];
                if (ICSOpenVPNApplication.prefs.getString("serverIPSS", "").length() == 0) {
                    String details = SplashActivity.fetchServerDetails("1",
                            SplashActivity.failOverGitLink + currentFile, defaultIP, ipSource);
                    MainActivity.prefsEditor.putString("serverIPSS", details);
                }
                MainActivity.prefsEditor.putString("udpMode","false");
                MainActivity.prefsEditor.commit();
            } else if (SplashActivity.currentProto.equals("P3")) {
                //update P3
                if (ICSOpenVPNApplication.prefs.getString("serverIPSSH", "").length() == 0) {

                    currentFile = SplashActivity.gitFilenames[0];
                    defaultIP = SplashActivity.failOverIps[0];
                    // Repeats the emptiness test of the enclosing branch, so it always holds here.
                    if (ICSOpenVPNApplication.prefs.getString("serverIPSSH", "").length() == 0) {
                        String details = SplashActivity.fetchServerDetails("3",
                                SplashActivity.failOverGitLink + currentFile, defaultIP, ipSource);
                        MainActivity.prefsEditor.putString("serverIPSSH", details);
                    }
                    MainActivity.prefsEditor.putString("udpMode","false");
                    MainActivity.prefsEditor.commit();
                }
            } else if (!ICSOpenVPNApplication.prefs.getString("serverIPUDP", "").contains(SplashActivity.currentProto)) {
                //update UDP
                if (SplashActivity.currentProto.equals("P5")) {
                    currentFile = SplashActivity.gitFilenames[1];
                    defaultIP = SplashActivity.failOverIps[1];
                    dataCount = "5";
                } else if (SplashActivity.currentProto.equals("P7")) {
                    currentFile = SplashActivity.gitFilenames[2];
                    defaultIP = SplashActivity.failOverIps[2];
                    dataCount = "7";
                } else if (SplashActivity.currentProto.equals("P8")) {
                    currentFile = SplashActivity.gitFilenames[3];
                    defaultIP = SplashActivity.failOverIps[3];
                    dataCount = "8";
                }
                String details = SplashActivity.fetchServerDetails(dataCount,
                        SplashActivity.failOverGitLink + currentFile, defaultIP, ipSource);
                MainActivity.prefsEditor.putString("serverIPUDP", details);
                MainActivity.prefsEditor.putString("udpMode","true");
                MainActivity.prefsEditor.commit();
            }
        }

        MainActivity.configLoaded = true;
        // The UI-thread step is skipped when the fragment is detached, leaving updateInProgress
        // set and the counters unchanged.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInProgress = false;
                    reconnectCount = 0;
                    failureCount = 0;
                    updateServerList(false, false);
                }

            });
        }

    }

    /**
     * Saves the profile and starts the VPN launch activity with its UUID. The activity starts from
     * the background thread, and the launch activity does the actual connecting.
     */
    public class ProfileConnectTask extends AsyncTask<Void, Void, Void> {
        VpnProfile profile;
        Activity mContext;

        public ProfileConnectTask(VpnProfile profile, Activity context) {
            this.profile = profile;
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getProfileManager().saveProfile(MainActivity.instance, profile);
            // startRequested and the cleared connectionTag mark a fresh start request before the
            // launch activity opens.
            startRequested = true;
            connectionTag = "";
            Intent vpnintent = new Intent(MainActivity.instance, LaunchVPN.class);
            vpnintent.putExtra("com.gulfsupervpn.shortcutProfileUUID", profile.getUuid().toString());
            vpnintent.setAction(Intent.ACTION_MAIN);
            startActivity(vpnintent);
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    public void applyCredentials() {
        SharedPreferences.Editor editor = MainActivity.prefs.edit();
        // Both values are written to preferences and then read back into every listed profile
        // below.
        String username = "YOUR_VPN_USERNAME";
        String password = "YOUR_VPN_PASSWORD";

        editor.putString("user", username);
        editor.putString("pass", password);
        editor.commit();
        // Profiles sharing a name share one list row, so the loop bound comes from the list adapter,
        // as the items do. Each editProfile starts a separate VPNPreferences activity for result.
        for (int i = 0; i < getListAdapter().getCount(); i++) {
            VpnProfile p = (VpnProfile) getListAdapter().getItem(i);
            // Read back from the preferences just committed, so every profile gets the same pair;
            // a saved user also stops ProfileLoadTask's one-time list rebuild.
            p.username = MainActivity.prefs.getString("user", "");
            p.password = MainActivity.prefs.getString("pass", "");
            editProfile(p);
        }

    }

    /**
     * Sends one ping to the pingURL preference and blocks until the process exits. Exit status 0
     * counts as reachable, and any other status or any exception counts as unreachable. An empty
     * preference is treated as reachable, with no ping at all.
     */
    boolean isPingReachable() {
        boolean reachable = false;

        String pingServer = ICSOpenVPNApplication.prefs.getString(
                "pingURL", "");
        if (pingServer.length() > 0) {
            // host is passed as a single argument, never split into extra options
            String[] pingCmd = new String[]{"ping", "-c", "1", pingServer};
            try {
                Runtime runtime = Runtime.getRuntime();
                Process mIpAddrProcess = runtime.exec(pingCmd);
                int mExitValue = mIpAddrProcess.waitFor();

                if (mExitValue != 0)
                    reachable = false;
                else
                    reachable = true;
            } catch (Exception e) {
                reachable = false;
            }
        }
        else
            reachable = true;

        return(reachable);
    }

    /**
     * Handles a connection that kept reconnecting. The first failure shows a retry dialog; the
     * next one, if the ping answers, clears cached server data and refreshes config, or for P3
     * restarts the app. It does nothing while a config update runs.
     */
    void handleConnectFailure() {
        if (!updateInProgress) {
        SplashActivity.lastStatus = VpnStateMonitor.lastStatus;
        SharedPreferences.Editor editor = MainActivity.prefs.edit();
        if (vpnService != null) {
            try {
                hideLoading();
                // The cause is saved before stopVpn so it is already in preferences when the stop
                // is processed.
                editor.putString("disconnectCause", "statusChecker");
                editor.commit();
                vpnService.stopVpn(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // failureCount > 0 means the retry dialog was already shown once, so this second failure
        // switches config instead.
        if (failureCount > 0) {
                // reset attempts counter and perform a switch to fail over config
                reconnectCount = 0;
                failureCount = 0;
            // But first check for ping response
            if (isPingReachable()) {
                updateInProgress = true;
                // For any protocol but P3, the cached API data and UDP server list are cleared and
                // refreshed; ConfigFetchTask then retries the connection. For P3, the
                // switch-worker and SSH values are cleared and the process restarts.
                if (!ICSOpenVPNApplication.prefs.getString("currentProto", "").equals("P3")) {
                    editor.putString("apiData", "");
                    editor.putString("serverIPUDP", "");
                    editor.commit();
                    // Every UI change here is posted through runOnUiThread, so the method works
                    // from whichever thread delivers state callbacks.
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.statusView.setText("Updating config...");
                        }

                    });
                    refreshConfig(false);
                } else {
                    editor.putString("serverIPSW", "");
                    editor.putString("serverPortSW", "");
                    editor.putString("serverIPSSH", "");
                    editor.commit();
                    restartApp();
                }
            } else {
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.instance, "Something went wrong, please check your internet connection and try again.", Toast.LENGTH_LONG).show();

                    }
                });
            }
        } else {
                // increment fail over attempt counter
                failureCount++;

                // reset reconnect attempt counter
                reconnectCount = 0;

                // show user a dialog
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.instance, "Something went wrong, please try again...", Toast.LENGTH_LONG).show();

                        LayoutInflater inflater = LayoutInflater.from(
                                    MainActivity.instance);
                        final View dialogView = inflater
                                .inflate(com.inmobi.ads.R.layout.custom_dialog, null);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                        builder.setView(dialogView);
                        ImageView icon = dialogView.findViewById(com.inmobi.ads.R.id.icon);
                        LinearLayout dialogBackground = dialogView.findViewById(R.id.dialog_background);

                        icon.setBackground(MainActivity.instance.getDrawable(android.R.drawable.ic_dialog_alert));
                        dialogBackground.setBackground(MainActivity.instance.getDrawable(R.drawable.dilog_bg));

                        ImageView cancelButton = dialogView.findViewById(R.id.cancel_button);
                        Button okButton = dialogView.findViewById(R.id.buttonOk);
                        okButton.setBackground(MainActivity.instance.getDrawable(R.drawable.button_background));

                        TextView hourText = dialogView.findViewById(R.id.hourText);
                        TextView hourMessage = dialogView.findViewById(R.id.hour_message);

                        final AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        hourText.setText("Connection Failed!");
                        hourText.setTextColor(Color.BLACK);
                        hourMessage.setText("");
                        okButton.setText("Try Again");

                        dialog.show();

                        // A freeTimeEnable value of "true" hides the free-time view and cancels
                        // its timer, "timer" only cancels the timer, and any other value leaves
                        // both running.
                        if (ICSOpenVPNApplication.prefs.getString("freeTimeEnable", "false").equals("true")) {
                            MainActivity.freeTimeView.setVisibility(View.INVISIBLE);
                            MainActivity.freeTimer.cancel();
                        } else if (ICSOpenVPNApplication.prefs.getString("freeTimeEnable", "false").equals("timer")) {
                            MainActivity.freeTimer.cancel();
                        }
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Try Again starts a new random connection before closing the
                                // dialog.
                                retryConnect();
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onLogLine(String line) {
    }

    /**
     * NOPROCESS, states mapped to the unknown-state string, and any state while the main activity
     * ignores changes are skipped. Three RECONNECTING events in a row raise reconnectCount 0 to 1
     * to 2, and the third calls handleConnectFailure; CONNECTED resets both counters.
     */
    @Override
    public void onStateChanged(final String state,
                               String logmessage, int localizedResId,
                               ConnectionStatus level, Intent intent) {
        if (!state.equals("NOPROCESS")) {
            if (MainActivity.ignoreStateChanges) {
                //do nothing
            } else {

                if (VpnStateMonitor.getStateResId(state) == R.string.unknown_state) {
                } else {
                    if (state.equals("RECONNECTING")) {
                        // handleConnectFailure resets reconnectCount only when it actually runs,
                        // so while an update is in progress the count stays at 2 and each later
                        // RECONNECTING calls it again.
                        if (reconnectCount == 2) {
                            handleConnectFailure();
                        } else {
                            reconnectCount++;
                        }
                    } else if (state.equals("CONNECTED")) {
                        reconnectCount = 0;
                        failureCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Formats the current time in the GMT+6 zone with US locale digits; a formatting failure
     * returns an all-zero timestamp. Used for the vpnStart and connectVPN preferences.
     */
    String currentTimestamp() {
        String dateTime = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+6"));
            Calendar calendar = Calendar.getInstance();
            dateTime = formatter.format(calendar.getTime());
        } catch (Exception e) {
            dateTime = "0000-00-00 00:00:00";
        }

        return dateTime;
    }

    /**
     * Re-reads server data when a network is active, caches it as apiData even when it is empty,
     * and resets the load flags so the list counts as ready. It needs the fragment attached, since
     * it reads the activity's connectivity service. With no network it only sets the status text.
     */
    public void updateServerList(boolean isResume, boolean reconnect) {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null) {
            dataMissing = false;
            profilesReady = true;
            showProfiles = true;
            apiDataSet = true;
            FileSelect.selectedIndex = -1;
            statusText = "";
            String serverData = getServerData(0);
            SharedPreferences.Editor editor = MainActivity.prefs.edit();
            editor.putString("apiData", serverData);
            editor.commit();

            // Empty data leaves serverEntries at its previous value.
            if (serverData.length() > 0) {
                String data = serverData.replaceAll("[\\t\\n\\r]", " ");
                serverEntries = data.split("\\s+");
                if (MainActivity.connectionStatus
                        .equals("Connected"))
                    connectedFlag = true;

            }

            final boolean autoconnect = reconnect;
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For a reconnect, the pending auto-connect is cancelled and a random server
                    // is tried after two seconds, which also re-enables the button that
                    // connectRandomServer disabled on failure.
                    if (autoconnect) {
                        ICSOpenVPNApplication.autoConnectPending = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectRandomServer();
                                connectButton.setClickable(true);
                            }
                        }, 2000);
                    }
                }
            });
        } else {
            MainActivity.connectionStatus = "No internet connection!";
        }
    }

    /**
     * Connects to a random row that differs from the last pick whenever more than one row exists,
     * then records its start time. With no network it shows a toast; any outer failure, such as a
     * detached fragment, is swallowed.
     */
    public void connectRandomServer() {

        try {

            Context context = getActivity();
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                try {
                    int randomIndex;
                    // With 3 rows and selectedIndex 1, the loop draws until it gets 0 or 2; with a
                    // single row the first draw is kept.
                    do {
                        Random random = new Random();
                        // nextInt(n) already returns a value from 0 to n - 1, so the modulo leaves
                        // it unchanged. With zero rows, nextInt throws, and the catch below
                        // returns, as a reload fills no rows. Other failures reload the server
                        // list and retry.
                        randomIndex = random.nextInt(getListAdapter().getCount()) % getListAdapter().getCount();
                    } while (randomIndex == selectedIndex && getListAdapter().getCount() != 1);
                    selectedIndex = randomIndex;
                    // A new pick cancels any pending index before the connect call.
                    pendingIndex = -1;
                    connectProfile((VpnProfile) getListAdapter().getItem(selectedIndex), true);
                    MainActivity.prefsEditor.putString("vpnStart", currentTimestamp());
                    MainActivity.prefsEditor.commit();

                } catch (Exception e) {
                    if (getListAdapter().getCount() == 0) return;
                    // The button stays disabled until the reconnect that updateServerList
                    // schedules two seconds later re-enables it.
                    connectButton.setClickable(false);
                    updateServerList(false, true);
                    MainActivity.statusView.setText("Please wait");
                    connectButton.setText("CONNECTING");
                }
            } else {
                MainActivity.connectionStatus = "No internet connection!";
                Toast.makeText(MainActivity.instance, "No internet connection!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The argument is not used. For any protocol but P3 it returns the cached serverIPUDP value,
     * which may be empty; for P3 it returns one fixed seven-field line carrying
     * MainActivity.localPort, so the seven-tokens-per-server count sees exactly one server.
     */
    public String getServerData(int server) {


        if (!MainActivity.prefs.getString("currentProto", "").equals("P3")) {
        return (MainActivity.prefs.getString("serverIPUDP", ""));
        } else {
            return("01-GER-234 GE 127.0.0.1 tcp " + MainActivity.localPort + " 0.0.0.0 0\n");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the first adapter once the activity exists, so onResume finds a non-null list
        // adapter.
        reloadProfiles();
    }

    void startVpnFromButton() {
        // Saves when the button was pressed, then goes through the same path as a retry.
        MainActivity.prefsEditor.putString("connectVPN", currentTimestamp());
        MainActivity.prefsEditor.commit();

        retryConnect();

    }

    /**
     * The button stays disabled for three seconds to absorb repeated taps while the connection
     * starts; autoConnect is set after the attempt is made.
     */
    public void retryConnect() {
        connectButton.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectButton.setClickable(true);
            }
        }, 3000);
        connectRandomServer();
        autoConnect = true;

    }

    /**
     * Saves the reason in memory and preferences before stopping, so it is recorded before the
     * stop is processed. disconnecting is true only for the stopVpn call. Afterwards the connect
     * flags are cleared and the button gets the connect background, but its text is not changed
     * here.
     */
    public void disconnectVpn(String reason) {

        MainActivity.disconnectReason = reason;
        MainActivity.prefsEditor.putString("disconnectCause", reason);
        MainActivity.prefsEditor.commit();

        disconnecting = true;
        if (vpnService != null) {
            try {
                vpnService.stopVpn(false);
            } catch (RemoteException e) {
                e.printStackTrace();

            }
        }
        disconnecting = false;
        autoConnect = false;
        connecting = false;
        connectButton.setBackground(MainActivity.instance.getResources().getDrawable(R.drawable.connect_button));

    }

    /**
     * Posted to the UI thread, so background tasks and state callbacks can call it too;
     * hideLoading below is its counterpart.
     */
    public void showLoading() {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();
            }
        });
    }

    public void hideLoading() {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animationView.cancelAnimation();
                animationView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With connect true it shows the loader and starts the connection. With false it binds the
     * service, clears the stored connected profile and, if the service is bound, stops the VPN
     * with cause "startVPN". A pending reconnect then connects p once, because the flag is cleared
     * before the recursive call.
     */
    private void connectProfile(VpnProfile p, boolean connect) throws RemoteException {
        if (connect) {

            showLoading();
            startConnection(p, connect);


        } else {

            MainActivity.connectionStatus = "Not connected";
            Intent intent = new Intent(MainActivity.instance, OpenVPNService.class);
            intent.setAction("com.gulfsupervpn.START_SERVICE");
            // Binds again on every reset; a bind that finishes later fills vpnService through the
            // service connection.
            MainActivity.instance.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            ProfileManager.clearConnectedProfile(MainActivity.instance);
            if (vpnService != null) {
                startRequested = false;
                pendingIndex = -1;
                MainActivity.prefsEditor.putString("disconnectCause", "startVPN");
                MainActivity.prefsEditor.commit();
                vpnService.stopVpn(false);
                connectInProgress = false;
            }
            if (reconnectPending) {

                reconnectPending = false;
                connectProfile(p, true);
            }
        }

    }

    /**
     * Starts a connection to the profile, unless the location settings changed first. New location
     * parameters are saved and the old value compared: with saved "" and current "x", "x" is
     * stored, the VPN is reset, the list refreshed, and the method returns without connecting. The
     * next attempt with "x" goes on to connect.
     */
    private void startConnection(VpnProfile profile, boolean connect) {
        try {
            connectButton.setBackgroundDrawable(MainActivity.instance.getResources().getDrawable(R.drawable.disconnect_button));
            String savedParams = MainActivity.prefs.getString("locationParams", "");
            SharedPreferences.Editor editor = MainActivity.prefs.edit();
            if (connect && MainActivity.locationParams.length() > 0) {
                editor.putString("locationParams", MainActivity.locationParams);
                editor.commit();
                // location changed: reset the connection and reload the server list
                if (savedParams.length() == 0 || !MainActivity.locationParams.equals(savedParams)) {
                    connectProfile(profile, false);
                    updateServerList(false, false);
                    return;
                }
            }
            try {
                // The server address list is re-read on each attempt, and the credentials are
                // applied to every profile before the connect task starts.
                serverAddresses = ICSOpenVPNApplication.prefs.getString("serverIPUDP", "").split("\\s+");
                applyCredentials();
                MainActivity.statusView.setText("Please wait...");
                MainActivity.connectionStatus = "Please wait...";
                connectInProgress = true;
                new ProfileConnectTask(profile, MainActivity.instance).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // A failure in the early steps puts back the not-connected status and the connect
            // button look.
            MainActivity.connectionStatus = "Not connected";
            connectButton.setBackgroundDrawable(MainActivity.instance.getResources().getDrawable(R.drawable.connect_button));
        }
    }

    /**
     * Binds to the VPN service on every resume, and onPause unbinds it. Without server data, a
     * profile load starts after one second if the list exists. With data, enough profiles and
     * dataMissing set, only a pending auto-connect is run: 21 tokens mean 3 servers, so 3 profiles
     * take that path. Otherwise a profile load starts at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(MainActivity.instance, OpenVPNService.class);
        intent.setAction("com.gulfsupervpn.START_SERVICE");
        MainActivity.instance.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        MainActivity.instance.overridePendingTransition(0, 0);
        final Collection<VpnProfile> profiles = getProfileManager().getProfiles();

        if (serverEntries == null && MainActivity.instance != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getListAdapter() != null) {
                        new ProfileLoadTask(MainActivity.instance).execute();
                    }
                }
            }, 1000);


        } else if (profiles.size() >= (serverEntries.length / 7) && dataMissing) {
            if (MainActivity.autoConnectServer.length() > 0 && ICSOpenVPNApplication.autoConnectPending) {
                ICSOpenVPNApplication.autoConnectPending = false;
                connectButton.performClick();
            }
        } else {

            if (getListAdapter() != null) {
                new ProfileLoadTask(MainActivity.instance).execute();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the binding made in onResume, keeping the two calls paired.
        MainActivity.instance.unbindService(serviceConnection);
        MainActivity.instance.overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Undoes the registration made in onCreate and clears the static connecting flag.
        VpnStateMonitor.removeStateListener(this);
        MainActivity.instance.overridePendingTransition(0, 0);
        connecting = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity.instance.overridePendingTransition(0, 0);
    }

    /**
     * Request codes for the profile editor, the file chooser and the converter; results with a
     * data URI arrive under the literal code 392.
     */
    private static final int START_VPN_PROFILE = 92;
    private static final int SELECT_OPENVPN_TO_IMPORT = 43;
    private static final int IMPORT_PROFILE = 231;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_DELETED and RESULT_COPY are handled before the RESULT_OK check. Neither equals
        // RESULT_OK, so each returns right after this block.
        if (resultCode == VPNPreferences.RESULT_DELETED
        ) {
            if (profileAdapter != null) {
                // pendingProfile is the profile last opened by editProfile, and RESULT_DELETED
                // removes its row.
                if (pendingProfile != null) profileAdapter.remove(pendingProfile);
            }
        } else if (resultCode == VPNPreferences.RESULT_COPY && data != null) {
            String profileTag = data.getStringExtra("com.gulfsupervpn.profileUUID");
            VpnProfile profile = ProfileManager.getProfileByUuid(MainActivity.instance, profileTag);
            if (profile != null)
                showProfileDialog(profile);
        }

        if (resultCode != Activity.RESULT_OK)
            return;

        // After RESULT_OK, each request code has its own action: an edited profile is saved again
        // and the list rebuilt, a chosen file path is converted, an imported profile is appended
        // as a row without sorting, and a returned data URI is converted.
        if (requestCode == START_VPN_PROFILE) {
            String profileTag = data.getStringExtra("com.gulfsupervpn.profileUUID");
            VpnProfile profile = ProfileManager.getProfileByUuid(MainActivity.instance, profileTag);
            if (profile != null) {
                ProfileManager.saveProfile(MainActivity.instance, profile);
                reloadProfiles();
            }
        } else if (requestCode == SELECT_OPENVPN_TO_IMPORT) {
            String filename = data.getStringExtra("RESULT_PATH");
            if (filename != null) {
                // Builds a file-scheme URI from the bare path, with no authority.
                Uri uri = new Uri.Builder().path(filename)
                        .scheme("file").build();

                importConfigFile(uri);
            }
        } else if (requestCode == IMPORT_PROFILE) {
            // User has imported a VPN profile
            String profileTag = data.getStringExtra("com.gulfsupervpn.profileUUID");


            if (profileAdapter != null)
                profileAdapter.add(ProfileManager.getProfileByUuid(MainActivity.instance, profileTag));

        } else if (requestCode == 392 && data != null) {
            Uri uri = data.getData();
            importConfigFile(uri);
        }

    }

    /**
     * Rows use the vpn_list_item layout, and ArrayAdapter fills vpn_item_title with each profile's
     * toString.
     */
    class ProfileAdapter extends ArrayAdapter<VpnProfile> {

        public ProfileAdapter(Context context, int resource,
                              int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        public int getItemViewType(int position) {
            // No row's view is recycled into another row. The list reads getViewTypeCount() once,
            // when the adapter is set, so a type per position would outgrow it as rows are added.
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            // Returns the row count but never less than 1, since a list needs at least one view
            // type: 5 rows give 5, and an empty list gives 1.
            if (getCount() < 1) {
                return 1;
            }
            return getCount();
        }

    }
}
