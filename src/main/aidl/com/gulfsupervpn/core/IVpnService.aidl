package com.gulfsupervpn.core;

interface IVpnService {
    boolean stopVpn(boolean replaceConnection);
}
