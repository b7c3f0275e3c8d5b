/*
 * Static helpers: a blank-string test, a device UUID kept in preferences so repeated calls return
 * the same value, a date string, the active network type, a dotted version comparison, a character
 * counter and saving a base64 image string as a JPEG in the public DCIM area registered with
 * MediaStore. The UUID and image helpers log through FBLog.
 */
package com.altevik.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.altevik.application.FBApplication;
import com.altevik.module.global.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class FBUtil  {

    public enum NETWORK_STATE {NOT_CONNECTED, IS_ROAMING, IS_WIFI, IS_MOBILE, UNKNOWHOST}

    /**
     *  방어 처리
     */
    public static boolean isNotEmptyString(String s) {
        // Whitespace-only input counts as empty, so "  " returns false, as does null.
        if (s == null || s.trim().length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * UUID 생성
     * Get a UUID based on the ANDROID_ID.
     */
    public static String getDeviceUUID() {
        Context context = FBApplication.getInstance().getApplicationContext();
        // A UUID already stored under "device_id" is parsed and returned, so after the first call
        // the same value comes back until that preference changes.
        String deviceId = PreferenceManager.getInstance().getString("device_id", "");
        UUID uuid = null;
        if (deviceId != null && !"".equals(deviceId)) {
            uuid = UUID.fromString(deviceId);
        } else {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // For one specific ANDROID_ID value a random UUID is used; any other value gives a
                // name-based UUID, so the same id always maps to the same UUID.
                if (!"9774d56d682e549c".equals(androidId)) {
                    byte[] id_bytes = androidId.getBytes("utf8");
                    uuid = UUID.nameUUIDFromBytes(id_bytes);
                } else {
                    uuid = UUID.randomUUID();
                }
            } catch (UnsupportedEncodingException e) {
                FBLog.e(e);
                uuid = null;
            }
            // Storing the result here is what sends later calls down the cached branch above.
            PreferenceManager.getInstance().putString("device_id", uuid.toString());
        }

        FBLog.d("getDeviceUUID: " + uuid.toString());

        return uuid.toString();
    }


    public static String getCurrentDateForToast() {
        // Pattern yyyy-MM-dd in the device's default locale and time zone.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
        return  sdfNow.format(new Date());

    }

    /**
     * 네트워크 상태 체크
     */
    public static NETWORK_STATE isNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, or any type other than Wi-Fi or mobile, falls through to
        // NOT_CONNECTED; IS_ROAMING and UNKNOWHOST are not returned here.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_STATE.IS_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_STATE.IS_MOBILE;
            }
        }
        return NETWORK_STATE.NOT_CONNECTED;
    }

    /**
     * Compares latestVersion with 1.0.3 part by part as integers and stops at the first differing
     * part: 1.1.0 gives 1 = 1, then 1 > 0, so true, while 1.0.3 gives false. latestVersion needs
     * at least three numeric dot-separated parts.
     */
    public static boolean isNewUpdate(String latestVersion){
        String[] newVersionArray = latestVersion.split("\\.");
        String[] currentVersionArray = "1.0.3".split("\\.");


        for (int i = 0; i < currentVersionArray.length; i++) {
            String str1 = newVersionArray[i];
            String str2 = currentVersionArray[i];
            int value1 = Integer.parseInt(str1);
            int value2 = Integer.parseInt(str2);
            if (value1 > value2) {
                return true;
            }else if(value1 < value2){
                return  false;
            }

        }

        return false;
    }

    // ETC
    public static boolean hasTwoDots(String str, String strDot){
        int count = 0;
        for(int i=0; i<str.length(); i++){
            if( String.valueOf(str.charAt(i)).equals(strDot) ){
                count++;
            }
        }
        if(count == 2){
            return true;
        }else{
            return false;
        }
    }

    public static boolean saveImage(Context context, String path) {

        // Drops the data URL header so only the base64 payload is decoded.
        path = path.replace("data:image/png;base64,","");

        Bitmap bm = null;

        try {
            byte[] b = Base64.decode(path, Base64.DEFAULT);
            // If decoding fails, bm stays null and compress below throws inside the try, so the
            // method returns false.
            bm = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            FBLog.e(e);
        }

        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                +File.separator+"folder"+File.separator;

        FileOutputStream fos;
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // Names have one-second resolution, so two saves within the same second write to the same
        // file.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String strNow = sdfNow.format(date);
        String fileName = strNow + ".jpg";

        String strEnvironment = Environment.getExternalStorageState();
        // Nothing is written unless external storage is mounted; otherwise the method returns
        // false.
        if (strEnvironment.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File  file_path;
                file_path = new File(root);
                FBLog.d("!!! file_path : " + file_path);
                if (file_path.isDirectory() == false) {
                    FBLog.d("!!! file_path.isDirectory()");
                    file_path.mkdirs();
                }
                fos = new FileOutputStream(root + fileName);

                try {
                    // JPEG at quality 80; the stream is closed in finally even if compress throws.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        // Registers the saved file path and MIME type with MediaStore so media queries can find
        // the new image.
        ContentValues contentValues = new ContentValues(3);
        contentValues.put(MediaStore.Images.Media.DATA, root + fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        return true;
    }

}
