/*
 * Press-back-twice-to-exit: a press more than 2000 ms after the last recorded one stores the time
 * and shows a toast; a press within 2000 ms finishes the activity and cancels the toast.
 */
package com.altevik.core.util;

import android.app.Activity;
import android.widget.Toast;

import com.altevik.R;

public class BackPressCloseHandler {

    public long backKeyPressedTime = 0;
    public Toast toast;

    public Activity activity;

    public BackPressCloseHandler(Activity activity) {

        this.activity = activity;
    }

    public void onBackPressed() {

        // backKeyPressedTime starts at 0, so the first press always lands here and the toast
        // exists before any cancel.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {

            backKeyPressedTime = System.currentTimeMillis();

            showGuide();

            return;

        }

        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {

            activity.finish();

            toast.cancel();

        }

    }

    public void showGuide() {

        toast = Toast.makeText(activity, activity.getString(R.string.finish_contents), Toast.LENGTH_SHORT);
        toast.show();

    }

}
