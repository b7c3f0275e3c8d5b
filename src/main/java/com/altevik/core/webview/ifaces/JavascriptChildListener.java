/*
 * Callbacks a child web page uses to report a logged-in id and request a URL.
 */
package com.altevik.core.webview.ifaces;

public interface JavascriptChildListener {
    void loginSuccessChild(String id);
    void onLoadUrl(String url);
}
