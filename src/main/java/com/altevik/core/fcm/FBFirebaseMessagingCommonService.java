/*
 * Receives Firebase data messages and shows each one either as an in-app dialog, when
 * FBApplication.isForeground is set, or as a system notification. In both cases it also marks
 * pushes unread and saves the message through DatabaseManager. Both paths open the same target
 * activity through a PendingIntent carrying the title, content and openURL extras. A refreshed
 * token is sent to the server through FcmDao, except while the "first_visit" preference is still
 * true. Subclasses supply the notification channel id, the small icon and the activity to open.
 */
package com.altevik.core.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altevik.R;
import com.altevik.application.FBApplication;
import com.altevik.core.dao.FcmDao;
import com.altevik.core.util.FBActivityStateManager;
import com.altevik.core.util.FBLog;
import com.altevik.db.view.RoomDatabaseActivity;
import com.altevik.module.dbmanager.DatabaseManager;
import com.altevik.module.global.PreferenceManager;
import com.altevik.view.BaseWebActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FBFirebaseMessagingCommonService extends FirebaseMessagingService {
    public int strIconType;

    public FBFirebaseMessagingCommonService() {
    }

    /**
     * Blocking network read that decodes the response into a Bitmap. It returns null when the
     * connection fails, and BitmapFactory also returns null for data that is not an image.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        FBLog.d("getBitmapFromURL: " + strURL);

        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            FBLog.e(e);

            return null;
        }
    }


    /**
     * getPendingIntent
     */
    private PendingIntent getPendingIntent(String title, String content, String openURL) {
        // The target activity comes from the subclass, and SINGLE_TOP makes an instance already on
        // top receive the intent instead of being started again.
        FBLog.d("getPendingIntent 호출");
        Intent notIntent = new Intent(this , getNotiIntentActivity());
        notIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notIntent.putExtra("title", title);
        notIntent.putExtra("content", content);
        notIntent.putExtra("openURL", openURL);
        FBLog.d("getPendingIntent openURL : " + openURL);

        // A time-based request code gives each push its own PendingIntent, so a later push does
        // not overwrite the extras of an earlier notification.
        return PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * FCM 토큰 서버 등록
     */
    private void sendRegistrationToServer(String token) {
        // The token argument is not passed on: setPushService() fetches the current token itself
        // and sends it without a user code or consent value.
        FcmDao fcm = new FcmDao();
        fcm.setPushService();
    }

    /**
     * FCM messageReceive
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FBLog.d("### From: " + remoteMessage.getFrom() + "," + remoteMessage.getData() + "," + remoteMessage.getNotification());

        String content, openURL, title, iconType;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            FBLog.d("### Message data payload: " + remoteMessage.getData());

            // A missing key yields null for that field, so title, content, openURL and iconType
            // may each be null from here on.
            title = remoteMessage.getData().get("title"); // "title" 라는 이름값으로 title 데이터 가져옴
            content = remoteMessage.getData().get("text"); // "text" 라는 이름값으로 content 데이터 가져옴
            openURL = remoteMessage.getData().get("openURL");
            iconType = remoteMessage.getData().get("iconType");

            FBLog.d("openURL: " + openURL);
            FBLog.d("title: " + title);
            FBLog.d("text: " + content);
            FBLog.d("iconType : " + iconType);

            FBLog.d("isForeground : " + FBApplication.isForeground);

            // Any URL that contains "http" anywhere is treated as absolute. Otherwise the web host
            // is put in front, so "/notice?id=3" becomes the web_host value followed by
            // "/notice?id=3". A null URL stays null.
            if (openURL != null && !openURL.contains("http")) {
                openURL = getString(R.string.web_host) + openURL;
            }

            // Every data push resets the read flag, in both the foreground and the background
            // branch.
            PreferenceManager.getInstance().putBoolean("push_read", false);

            // Foreground pushes open a dialog instead of a status-bar notification; the web
            // activity, if it is current, is also told to update its read state.
            if (FBApplication.isForeground) {
                showFCMAlert(title, content, openURL);

                Activity current = FBActivityStateManager.getInstance().getCurrentActivity();
                if(current instanceof BaseWebActivity) {
                    ((BaseWebActivity)current).setPushReadStatus();
                }

            } else {
                sendNotification(title, content, openURL);
            }

            // A push without a numeric iconType is kept as -1, a type the list shows unlabelled.
            int icon = -1;
            // Integer.valueOf also throws NumberFormatException for a null iconType. So "2" stores
            // 2, while a missing or non-numeric value such as "abc" stores -1.
            try {
                icon = Integer.valueOf(iconType);
            } catch (NumberFormatException e) {
                FBLog.e(e);
            }

            // The repository is initialised with the application context before every insert, so
            // the save does not rely on any earlier setup.
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            databaseManager.initRepository(FBApplication.getInstance());
            // Runs in both branches.
            databaseManager.insertData(title, content, openURL, icon);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged here and takes no further action.
            FBLog.d("### Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**************************************************************************************************************
     * FCM 토큰갱신
     **************************************************************************************************************/
    @Override
    public void onNewToken(String token) {
        FBLog.d("Refreshed token: " + token);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.

        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        // The default of true means that until the preference is written as false, refreshed
        // tokens are never sent.
        if (preferenceManager.getBoolean("first_visit", true)) {
            return;
        }

        sendRegistrationToServer(token);
    }

    /**
     * FCM 푸시알림생성
     */
    public void sendNotification(String title, String content, String openURL) {
        FBLog.d("sendNotification(String, String), content : " + content  + ", openURL : " + openURL);

        // The same id is used both to build the notification and to create the channel below, so
        // the two must match.
        String channelId = getNotiChannelId();

        PendingIntent resultPendingIntent = getPendingIntent(title, content, openURL);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(getNotiIconResId())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the settings the user has
            // changed for it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "일반",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id comes from the current time, so separate pushes usually stack as separate
        // notifications rather than replacing one another.
        notificationManager.notify((int) System.currentTimeMillis()/* ID of notification */, notificationBuilder.build());

    }


    /**
     * FCM 푸시알림받으면 얼럿으로 띄운다
     */
    public void showFCMAlert(final String title, final String content, final String openURL) {
        FBLog.d("showFCMAlert !!!!! : " + FBApplication.isForeground);
        // onMessageReceived runs off the main thread, and a dialog must be built on the main
        // looper, so the work is posted there.
        Handler mHandler = new Handler(Looper.getMainLooper());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If no activity is being tracked, the static BaseWebActivity.mContext is used as
                // the dialog's context.
                Context currentActivity = FBActivityStateManager.getInstance().getCurrentActivity();
                if(currentActivity == null) {
                    currentActivity = BaseWebActivity.mContext;
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);

                alertDialog.setTitle(title);
                alertDialog.setMessage(content)
                        .setCancelable(false)
                        .setPositiveButton(currentActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 현재 액티비티가 Room DB 테스트 화면일경우 현 액티비티 종료
                                dialog.dismiss();
                                // The current activity is read again at click time, because it may
                                // have changed while the dialog was showing.
                                Activity currentActivity = FBActivityStateManager.getInstance().getCurrentActivity();
                                if (currentActivity instanceof RoomDatabaseActivity) {
                                    currentActivity.finish();
                                }


                                // Sending the PendingIntent opens the same target, with the same
                                // extras, as tapping a system notification would.
                                PendingIntent resultPendingIntent = getPendingIntent(title, content, openURL);
                                try {
                                    resultPendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    FBLog.e(e);
                                }
                            }
                        })

                        .setNegativeButton(currentActivity.getString(R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alertDialog.create();

                alert.show();

                // Changed positive & negative button text color
                Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

                // The button colours are set after show(), because getButton returns null until
                // the dialog has been shown.
                int color = Color.parseColor("#55B5A4");
                positive.setTextColor(color);
                negative.setTextColor(color);
            }
        });
    }

    /**
     * Channel id, used by sendNotification both for the builder and for the Oreo channel.
     */
    public abstract String getNotiChannelId();

    /**
     * Drawable resource used as the notification's small icon.
     */
    public abstract int getNotiIconResId();
    /**
     * Activity that both notification taps and the dialog's OK button open.
     */
    public abstract Class getNotiIntentActivity();
}
