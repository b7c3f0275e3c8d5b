/*
 * Receives URLs that FBWebViewClient keeps out of its own WebView so another screen can open them.
 */
package com.altevik.core.webview.ifaces;

public interface WebViewClientListener {
    void startDetailActivity(String url);
}
