package com.altevik.core.util;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device shows signs of root: a build signed with test keys, or a su binary in
 * one of the usual system folders.
 */
public class RootCheckUtil {

    public static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
    };

    public static boolean checkSuperUser() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            FBLog.d("checkSuperUser : test-keys");
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                FBLog.d("checkSuperUser : " + path);
                return true;
            }
        }
        return false;
    }
}
