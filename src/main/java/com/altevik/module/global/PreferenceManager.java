/*
 * Reads and writes typed values in one private preferences file, reached through a lazily created
 * singleton. Each call fetches the file again through FBApplication's instance, so it works only
 * after the application's onCreate has set that instance.
 */
package com.altevik.module.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.altevik.application.FBApplication;

/**
 * Values kept in the app's SharedPreferences, so they outlive the process (first_visit,
 * push_enable, push_read, device_id).
 */
public class PreferenceManager {

    public static final String PREF_NAME = "altevik_preference";
    public static PreferenceManager mInstance;

    public static synchronized PreferenceManager getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceManager();
        }
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return FBApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, yet a get that follows in the same process
        // already sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
