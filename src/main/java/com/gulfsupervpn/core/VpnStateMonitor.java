/*
 * Fans connection-state reports out to registered listeners and maps state names to string
 * resources. updateState records lastStatus, then calls each listener on the caller's thread; the
 * copy-on-write list lets a listener unregister during a report without disturbing the loop,
 * though one added mid-report is not called that time.
 */
package com.gulfsupervpn.core;

import android.content.Intent;

import com.gulfsupervpn.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateMonitor {
    public interface StateListener {
        void onLogLine(String line);

        void onStateChanged(String state, String logmessage, int localizedResId,
                            ConnectionStatus level, Intent intent);
    }

    public static String lastStatus;
    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public static void addStateListener(StateListener listener) {
        listeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static void updateState(String state, String logmessage, int localizedResId,
                                   ConnectionStatus level, Intent intent) {
        lastStatus = state;
        for (StateListener listener : listeners)
            listener.onStateChanged(state, logmessage, localizedResId, level, intent);
    }

    /**
     * Names match exactly, so any other, lowercase ones included, gives unknown_state; a null
     * state throws a NullPointerException.
     */
    public static int getStateResId(String state) {
        switch (state) {
            case "CONNECTING":
                return R.string.state_connecting;
            case "CONNECTED":
                return R.string.connected_state;
            case "RECONNECTING":
                return R.string.state_reconnecting;
            case "NOPROCESS":
                return R.string.state_noprocess;
            default:
                return R.string.unknown_state;
        }
    }
}
