package com.altevik.module.connect;

/**
 * Told by NetworkStatusMoniter when the network is lost.
 */
public interface OnNetworkListener {
    void onNetworkStateChange();
}
