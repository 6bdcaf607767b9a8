/*
 * The three connection levels VpnStateMonitor hands to listeners with each state.
 */
package com.gulfsupervpn.core;

public enum ConnectionStatus {
    CONNECTED, CONNECTING, NOT_CONNECTED
}
