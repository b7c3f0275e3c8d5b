/*
 * Shows and removes the loading dialog that FBWebViewClient drives around page loads.
 */
package com.altevik.core.webview.ifaces;

public interface LoadingViewListener {
    void progressDialog();
    void removeDialog();
}
