/*
 * Actions a web page can ask the app for: sharing, saving images, copying text, going back, login
 * and logout, store updates, the keypad and the push list.
 */
package com.altevik.core.webview.ifaces;

public interface JavascriptListener {
    void appShare(String msg);
    void updateStore();
    void onLoadUrl(String url);
    void saveImage(String imgSrc);
    void copyClipBoard(String text);
    void backWithRefresh();
    void logOut();
    void mainLoadCompleted();
    void back();

    void pushListClick();
    void getPushReadStatus();
    void showKeypad(Object CMD);
    void loginSuccess(String userId, String pwd);
}
