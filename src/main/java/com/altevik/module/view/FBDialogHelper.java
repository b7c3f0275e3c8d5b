/*
 * Static helpers that build and show alert dialogs for a network error, a push-notification
 * consent prompt and a generic message with one or two buttons. The network dialog is built on the
 * context passed in with the framework AlertDialog. The other two use the AppCompat AlertDialog on
 * whichever activity FBActivityStateManager reports as current. What each button does comes
 * entirely from the caller's listeners.
 */
package com.altevik.module.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.altevik.R;
import com.altevik.core.util.FBActivityStateManager;
import com.altevik.core.util.FBLog;

public class FBDialogHelper {


    public static void showNetworkStateDialog(final Context context, DialogInterface.OnClickListener positiveButtonClickListener) {

        FBLog.d("showNetworkStateDialog : " + context);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        alertDialog.setMessage(context.getString(R.string.networks_error_txt));
        // Not cancelable, so only the close button dismisses it, and that button runs the caller's
        // listener.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getString(R.string.close), positiveButtonClickListener);
        alertDialog.create().show();
    }


    public static void showPushAgreeDialog(String title, DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {

        // The dialog is attached to the activity FBActivityStateManager currently tracks, whatever
        // screen the caller is on.
        Context context = FBActivityStateManager.getInstance().getCurrentActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.dialog_title));
        alertDialog.setMessage(context.getString(R.string.descriptions));
        //동의 버튼
        alertDialog.setPositiveButton(context.getString(R.string.positive_button),positiveButtonClickListener);
        //취소 버튼
        alertDialog.setNegativeButton(context.getString(R.string.cancel),negativeButtonClickListener );
        alertDialog.create().show();
    }

    public static void showCommonDialog(DialogInterface.OnClickListener PositiveListener,
                                        DialogInterface.OnClickListener NegativeListener,
                                        String text,
                                        String leftBtnText,
                                        String rightBtnText
    ) {

        Activity activity = FBActivityStateManager.getInstance().getCurrentActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setMessage(text);

        // Not cancelable, so the dialog closes only through one of its buttons.
        alertDialog.setCancelable(false);
        // The negative button appears only when a listener is given; it takes rightBtnText, while
        // leftBtnText always labels the positive button.
        if (NegativeListener != null) {
            alertDialog.setNegativeButton(rightBtnText, NegativeListener);
        }
        alertDialog.setPositiveButton(leftBtnText, PositiveListener);
        alertDialog.create().show();

    }
}
