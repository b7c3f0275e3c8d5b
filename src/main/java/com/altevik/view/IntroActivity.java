/*
 * Runs the startup gate shown on top of MainActivity. On creation it turns rooted devices away and
 * asks the user to quit when there is no network. Otherwise it fetches the server's app version to
 * choose between a forced-update dialog, an optional-update dialog or a 1.5 second hold. After the
 * hold a first-time visitor is sent to PermissionActivity and this screen finishes. For a
 * returning visitor nothing happens here, and MainActivity closes the screen through
 * FBActivityStateManager once the static isShowDialog flag, shared with MainActivity's waiting
 * thread, is false.
 */
package com.altevik.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.altevik.R;
import com.altevik.core.dao.FcmDao;
import com.altevik.core.global.Constants;
import com.altevik.core.ifaces.OnResponseListener;
import com.altevik.core.util.FBActivityStateManager;
import com.altevik.core.util.FBLog;
import com.altevik.core.util.FBUtil;
import com.altevik.core.util.RootCheckUtil;
import com.altevik.module.global.PreferenceManager;
import com.altevik.module.view.FBDialogHelper;

public class IntroActivity extends AppCompatActivity{

    /**
     * Intro 유지용 Handler
     */
    public Handler mHandler;

    /**
     * 강제 업데이트 여부
     */
    public static boolean isNecessary = false;

    /**
     * 다이얼로그 표시 여부
     */
    public static boolean isShowDialog = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        appInitialize();
        // 상태바 배경을 직접 그리고 검은색으로 지정
        Window window = getWindow();
        // setStatusBarColor only takes effect when translucent status is cleared and the window
        // draws system bar backgrounds, so both flags are changed before the color is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#000000"));

    }

    @Override
    public void onBackPressed() {
        // Back closes the whole app instead of revealing MainActivity, which this screen covers.
        FBActivityStateManager.getInstance().finishApp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null){
            // Removing the pending hold keeps run() from opening PermissionActivity after this
            // screen is gone.
            mHandler.removeCallbacks(mRunnable);
        }
        overridePendingTransition(0, 0);
    }

    /**
     * 1.5초간 Intro Activity 지속
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            FBLog.d("getBoolean : "+ PreferenceManager.getInstance().getBoolean("first_visit",true));
            // On a later visit the runnable does nothing and this screen stays until MainActivity
            // finishes it.
            if(PreferenceManager.getInstance().getBoolean("first_visit",true)){ // 최초 1회만 나와야함
                startActivity(new Intent(IntroActivity.this, PermissionActivity.class));
                finish();
                FBLog.d("2222 Intro start 호출 !!!!!!");
            }
        }
    };

    public void start(){
        FBLog.d("1111 Intro start 호출 !!!!!!");
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1500);      // 1.5 sec hold

    }

    private void appInitialize(){

        // rooting check
        /**
         * 루팅 여부 체크
         * 루팅 단말기일 경우 실행 불가
         */
        if(RootCheckUtil.checkSuperUser()){
            Toast.makeText(getApplicationContext(), R.string.rooting_error_txt, Toast.LENGTH_SHORT).show();
            return;
        }

        FBUtil.NETWORK_STATE networkState = FBUtil.isNetworkState(getApplicationContext());
        if(networkState == FBUtil.NETWORK_STATE.NOT_CONNECTED){
            // Raised before the dialog so MainActivity's waiting thread does not close this screen
            // behind it; the dialog's only button quits the app.
            isShowDialog = true;
            FBDialogHelper.showNetworkStateDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    FBActivityStateManager.getInstance().finishApp();
                }
            });

        }else{
            FcmDao fcmDao = new FcmDao();
            fcmDao.getAppVer(new OnResponseListener() {
                @Override
                public void onFailure(Throwable t) {
                    FBLog.i("onFailure :"+t.getMessage());
                    // A failed version lookup is handled like "no update", so the normal hold
                    // still runs.
                    start();
                }

                @Override
                public void onResponse(Object response) {
                    FcmDao.AppVer.Data data = (FcmDao.AppVer.Data) response;

                    FBLog.i("Success GET Version: "+data.getVersion()+":::"+"1.0.3");

                    if(data.isUpdate()){ // update 버전 존재
                        if(data.getNecessary()){ //강제 업데이트
                            // Forced update: the second listener is null, so the only action opens
                            // the store and quits, and start() is never reached.
                            FBDialogHelper.showCommonDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    startAppStore();
                                    FBActivityStateManager.getInstance().finishApp();
                                }
                            }, null,  getString(R.string.new_ver),getString(R.string.update),getString(R.string.close));
                            isNecessary = true;
                        }else{
                            FBDialogHelper.showCommonDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    isShowDialog = false;
                                    startAppStore();
                                    FBActivityStateManager.getInstance().finishApp();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    isShowDialog = false;

                                    // Choosing close dismisses the prompt and continues with the
                                    // usual 1.5 second hold.
                                    start();
                                }
                            }, getString(R.string.new_ver),getString(R.string.update),getString(R.string.close));
                        }
                        // Set after either update dialog is shown; only the optional dialog's
                        // buttons set it back to false.
                        isShowDialog = true;
                    }else{
                        start();
                    }
                }
            });
        }
    }

    private void startAppStore(){
        // The store link is the constant prefix followed by this app's own package name.
        String appLink = Constants.GOOGLE_PLAY_STORE_PREFIX + getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
    }
}
