/*
 * Shown on a first visit: the OK button opens a push consent dialog, and agreeing or refusing
 * sends "1" or "0" to the server through FcmDao.setPushService. The activity finishes right after
 * sending, so the user returns to MainActivity beneath it while the response is pending. On
 * success the choice is stored as push_enable and first_visit is cleared. On failure first_visit
 * is set back to true, so the permission screen opens again on the next launch.
 */
package com.altevik.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.altevik.R;
import com.altevik.application.FBApplication;
import com.altevik.core.dao.FcmDao;
import com.altevik.core.ifaces.OnResponseListener;
import com.altevik.core.util.FBActivityStateManager;
import com.altevik.core.util.FBLog;
import com.altevik.core.util.FBUtil;
import com.altevik.module.global.PreferenceManager;
import com.altevik.module.view.FBDialogHelper;

public class PermissionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        findViewById(R.id.permission_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The positive listener stands for consent and the negative one for refusal.
                FBDialogHelper.showPushAgreeDialog(getString(R.string.shop_name), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startMainActivity("1");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,  int which){
                        startMainActivity("0");
                    }
                });
            }
        });
    }

    /**
     * Starts no activity: the finish() call below reveals MainActivity, which is already in the
     * back stack.
     */
    private void startMainActivity(final String isAllowed){

        FBLog.d("isAllowed : "+isAllowed);
        FcmDao fcmDao = new FcmDao();
        fcmDao.setPushService(null,isAllowed, new OnResponseListener() {
            @Override
            public void onFailure(Throwable t) {
                // Keeping first_visit true makes IntroActivity send the user here again next time.
                PreferenceManager.getInstance().putBoolean("first_visit",true);
                FBLog.d("onFailure :"+t.getMessage());
                Toast.makeText(FBApplication.getInstance().getApplicationContext(),getString(R.string.set_pushservice_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                FBLog.d("isAllowed reponse : "+response);

                String status = "";
                // Any value other than "1" is reported as a refusal.
                if("1".equals(isAllowed)){
                    status = PermissionActivity.this.getApplicationContext().getString(R.string.agree);
                }else{
                    status = PermissionActivity.this.getApplicationContext().getString(R.string.refusal);
                }

                // The toast text combines the current date and the chosen status through the
                // permission_check format string.
                String message = PermissionActivity.this.getApplicationContext().getString(R.string.permission_check, FBUtil.getCurrentDateForToast(), status);

                // The application context is used because this activity may already have finished
                // when the response arrives.
                Toast.makeText(FBApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                PreferenceManager.getInstance().putBoolean("push_enable",isAllowed .equals("1"));
                PreferenceManager.getInstance().putBoolean("first_visit",false);
            }
        });
        // Called without waiting for the server, so the screen closes even if the request later
        // fails.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back quits the app, so the consent step cannot be skipped by returning to the main
        // screen.
        FBActivityStateManager.getInstance().finishApp();
    }

}
