package com.altevik.application;

import android.app.Application;

import com.altevik.core.util.FBActivityStateManager;

/**
 * The manifest's application. Holds the running instance and whether any screen of the app is in
 * front.
 */
public class FBApplication extends Application {

    public static FBApplication mInstance;

    /**
     * FBActivityStateManager sets it when a screen resumes, MainActivity clears it when it is
     * destroyed, onTrimMemory clears it when the app's whole UI is hidden, and the push service
     * reads it.
     */
    public static boolean isForeground = false;

    public static FBApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        new FBActivityStateManager(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN and the background levels above it mean no screen is visible.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            isForeground = false;
        }
    }
}
