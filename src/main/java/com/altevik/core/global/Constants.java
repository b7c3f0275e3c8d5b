/*
 * Shared constant values: MIME wildcards for video and image pickers, activity request codes, two
 * result codes, intent and bundle keys, a Play Store URI prefix, the pieces of an Android intent:
 * URI and a list of web URLs.
 */
package com.altevik.core.global;

public class Constants {

    // Video & Camera
    public static final String VIDEO_IMAGE = "video/*";
    public static final String TYPE_IMAGE = "image/*";
    public static final int INPUT_FILE_REQUEST_CODE = 2;
    public static final int GOOGLE_REQUEST_CODE = 3;
    public static final int COMMON_PUSH_LIST_REQUEST_CODE = 4;
    public static final int MAIN_REQUEST_CODE = 1;


    // Intent
    public static final String INTENT_KEY = "intent_key";

    // Push
    public static final String IS_REFRESH = "is_refresh";

    // Intent Bundle
    public static final String BUNDLE_KEY_URL = "bundle_key_url";


    // Result Code
    public static final int BACK_RESULT_CODE = 4096;
    public static final int HOME_RESULT_CODE = 4352;
    /**
     * Appending a package name gives a market: URI that opens that package's Play Store page.
     */
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";


    // Intent Protocol
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    /**
     * Together with INTENT_PROTOCOL_INTENT, these mark the start of an Android intent: URI, the
     * section holding its parameters and its end.
     */
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_END = ";end;";
    public static final String[] EXT_BROWSER_URLS = {
            "https://pf.kakao.com/",
            "http://blog.naver.com/",
            "http://vt.tiktok.com/",
            "https://www.facebook.com/pages/SampleShop/",
            "https://twitter.com/",
            "https://www.instagram.com/",
            "https://www.youtube.com/c/sampleshop",
            "https://play.google.com/store",
    };







}
