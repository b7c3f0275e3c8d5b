/*
 * Callback pair that reports whether a runtime permission request was granted or denied.
 */
package com.altevik.module.permission;

public interface OnPermissionListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
