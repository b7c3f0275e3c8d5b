/*
 * Handles Android runtime permissions through the AndPermission library, with direct checks of the
 * app's own package info alongside. showPermission starts a request and reports the result to an
 * optional OnPermissionListener. When a denied permission has been permanently refused, it chains
 * a second AndPermission request whose WriteSettingRationale dialog can open the app's system
 * settings page. PermissionType supplies the string resource ids for both dialogs, and
 * getGrantedPermissions answers synchronously from the package manager's granted flags.
 */
package com.altevik.module.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.altevik.R;
import com.altevik.core.util.FBLog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class PermissionManager {


    /**
     * Builds a dialog from the type's notification title and message, with a single OK button
     * wired to the caller's listener; nothing in this class calls it.
     */
    public static void showPermissionNotiDialog(Context context, DialogInterface.OnClickListener listener, PermissionType permission) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside touches cannot dismiss the dialog, so OK is the only exit and
        // the listener is the only follow-up.
        builder.setCancelable(false);
        builder.setTitle(context.getString(permission.getNotiTitle()));
        builder.setMessage(context.getString(permission.getNotiMessage()));
        builder.setPositiveButton(context.getString(R.string.ok), listener);

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Counts how many of the requested names are granted among the permissions this app declares.
     * A name the app never declares can never be counted, so the result is then false.
     */
    public static boolean getGrantedPermissions(Context context, String[] permission) {
        boolean result = false;
        int checkPermission = 0;

        try {
            // GET_PERMISSIONS is what fills requestedPermissions and requestedPermissionsFlags;
            // without it both arrays are absent.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // If the app declares no permissions, requestedPermissions can be null. The resulting
            // exception is caught, the count stays 0, and the result is true only for an empty
            // input array.
            for (int i = 0; i < pi.requestedPermissions.length; i++) {
                if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    // Each granted declared permission is compared with every input entry, so an
                    // entry repeated in the input is counted once per repetition and still
                    // balances against the length.
                    for (String p : permission) {
                        if (pi.requestedPermissions[i].equals(p)) {
                            checkPermission++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: the input is {A, B}, A is granted and B is declared but not granted. The count
        // is 1, the length is 2, and the result is false. An empty input gives 0 == 0, which is
        // true.
        if (checkPermission == permission.length) result = true;

        return result;
    }

    /**
     * Single-name form: it stops at the first granted declared match, and any exception leaves the
     * result false.
     */
    public static boolean getGrantedPermissions(Context context, String permission) {
        boolean result = false;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (int i = 0; i < pi.requestedPermissions.length; i++) {
                if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    if (permission.equals(pi.requestedPermissions[i])) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts an AndPermission runtime request for all the given names. The outcome reaches the
     * listener asynchronously, and type is used only for the settings dialog's text.
     */
    public static void showPermission(Context context, String[] permission, @Nullable OnPermissionListener listener, PermissionType type) {
        AndPermission.with(context)
                .runtime()
                .permission(permission)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FBLog.d("onPermissionGranted");
                        // data lists the permissions the library reports as granted, logged one
                        // per line.
                        for (int i = 0; i < data.size(); i++) {
                            FBLog.d("onPermissionGranted : " + data.get(i));
                        }
                        if (listener != null)
                            listener.onPermissionGranted();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FBLog.d("onPermissionDenied");

                        // The listener hears of the denial before any settings prompt, and nothing
                        // reports back to it whatever the user does in that prompt.
                        if (listener != null)
                            listener.onPermissionDenied();

                        // Check if there is a permission set to not receive permission.
                        if (AndPermission.hasAlwaysDeniedPermission(context, data)) {

                            // Second request through the setting().write() chain. Its rationale is
                            // the custom dialog below, which decides how the request ends.
                            AndPermission.with(context)
                                    .setting()
                                    .write()
                                    .rationale(new WriteSettingRationale(context, type))
                                    .onGranted(new Action<Void>() {
                                        @Override
                                        public void onAction(Void data) {
                                        }
                                    })
                                    .onDenied(new Action<Void>() {
                                        @Override
                                        public void onAction(Void data) {
                                            FBLog.d("#### data :" + data);
                                        }
                                    })
                                    .start();

                        }
                    }
                })
                .start();
    }

    /**
     * Single-permission form of the method above. It differs only in not logging each granted
     * name.
     */
    public static void showPermission(Context context, String permission, @Nullable OnPermissionListener listener, PermissionType type) {
        AndPermission.with(context)
                .runtime()
                .permission(permission)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FBLog.d("onPermissionGranted");
                        if (listener != null)
                            listener.onPermissionGranted();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FBLog.d("onPermissionDenied");

                        if (listener != null)
                            listener.onPermissionDenied();

                        // Check if there is a permission set to not receive permission.
                        if (AndPermission.hasAlwaysDeniedPermission(context, data)) {

                            AndPermission.with(context)
                                    .setting()
                                    .write()
                                    .rationale(new WriteSettingRationale(context, type))
                                    .onGranted(new Action<Void>() {
                                        @Override
                                        public void onAction(Void data) {
                                        }
                                    })
                                    .onDenied(new Action<Void>() {
                                        @Override
                                        public void onAction(Void data) {
                                            FBLog.d("#### data :" + data);
                                        }
                                    })
                                    .start();
                        }
                    }
                })
                .start();
    }

    /**
     * Binds a manifest permission to four string resource ids: two for the notification dialog and
     * two for the settings rationale dialog.
     */
    public enum PermissionType {
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_title, R.string.permission_storage_message,
                R.string.permission_storage_setting_title, R.string.permission_storage_setting_message);


        /**
         * The fields are public and non-final, so the constants' values can be reassigned at
         * runtime by any caller.
         */
        public String permission;

        public int notiTitle;
        public int notiMessage;
        public int settingTitle;
        public int settingMessage;

        PermissionType(String permission, int notiTitle, int notiMessage, int settingTitle, int settingMessage) {
            this.permission = permission;
            this.notiTitle = notiTitle;
            this.notiMessage = notiMessage;
            this.settingTitle = settingTitle;
            this.settingMessage = settingMessage;
        }

        public String getPermission() {
            return permission;
        }

        public int getNotiTitle() {
            return notiTitle;
        }

        public int getNotiMessage() {
            return notiMessage;
        }

        public int getSettingTitle() {
            return settingTitle;
        }

        public int getSettingMessage() {
            return settingMessage;
        }
    }

    /**
     * Rationale for the settings follow-up. It asks the user to open the app's settings page
     * instead of letting the library continue the request.
     */
    public static class WriteSettingRationale implements Rationale<Void> {

        public String mTitle;
        public String mMessage;

        /**
         * The strings are resolved once from the construction context, and the dialog shows them
         * later in whatever context the library passes in.
         */
        public WriteSettingRationale(Context context, PermissionType type) {
            this.mTitle = context.getString(type.getSettingTitle());
            this.mMessage = context.getString(type.getSettingMessage());
        }

        @Override
        public void showRationale(final Context context, Void data, final RequestExecutor executor) {

            FBLog.d("#### showRationale data  :" + data);

            // A non-cancelable dialog with two choices. Neither calls executor.execute(), so the
            // library's own continuation never runs from here.
            new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The app-details settings screen is addressed by a package: URI built
                            // from this app's package name.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            // NEW_TASK lets the activity start even when context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            // The pending request is cancelled after the settings screen is
                            // launched, so the library does not wait on this prompt.
                            executor.cancel();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining ends the request the same way, with no settings screen
                            // opened.
                            executor.cancel();
                        }
                    }).show();
        }
    }

}
