/*
 * Reports a lost network. Once setIntentFiler registers it for connectivity broadcasts, each
 * broadcast reads the current state through FBUtil and calls the listener only when nothing is
 * connected.
 */
package com.altevik.module.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.altevik.core.util.FBLog;
import com.altevik.core.util.FBUtil;

/**
 * Listens for connectivity changes and tells its listener when no network is left.
 */
public class NetworkStatusMoniter extends BroadcastReceiver {

    public Context mContext;
    public OnNetworkListener mNetworkListener;

    public NetworkStatusMoniter(Context context) {
        mContext = context;
    }

    /**
     * Until this runs, no broadcast arrives; the listener may be set before or after.
     */
    public void setIntentFiler() {
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setNetWorkListener(OnNetworkListener listener) {
        mNetworkListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FBUtil.NETWORK_STATE state = FBUtil.isNetworkState(context);
        FBLog.d("NetworkStatusMoniter : " + state);
        // Any other state, reconnection included, is only logged, and with no listener set the
        // broadcast is ignored.
        if (state == FBUtil.NETWORK_STATE.NOT_CONNECTED && mNetworkListener != null) {
            mNetworkListener.onNetworkStateChange();
        }
    }
}
