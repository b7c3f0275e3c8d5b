/*
 * Base screen for the app's web view activities: subclasses supply the FBWebView, its container
 * and the navigation actions. This class wires that view's clients and JavaScript bridge back to
 * itself. Page calls arrive through the listener methods for login, sharing, clipboard, image
 * saving, the push list, refresh and back, and most of them post work onto the web view.
 * processIntent routes incoming intents after a one-second delay, acting on an openURL extra or
 * the first query value of a data URI only when isHostUrl accepts it. Results from Google sign-in
 * and the push list are handled here, and the network monitor triggers an error dialog.
 */
package com.altevik.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.altevik.R;
import com.altevik.core.dao.FcmDao;
import com.altevik.core.global.Constants;
import com.altevik.core.util.BackPressCloseHandler;
import com.altevik.core.util.FBActivityStateManager;
import com.altevik.core.util.FBLog;
import com.altevik.core.util.FBUtil;
import com.altevik.core.webview.FBWebView;
import com.altevik.core.webview.ifaces.JavascriptChildListener;
import com.altevik.core.webview.ifaces.JavascriptListener;
import com.altevik.core.webview.ifaces.LoadingViewListener;
import com.altevik.db.view.RoomDatabaseActivity;
import com.altevik.module.connect.NetworkStatusMoniter;
import com.altevik.module.connect.OnNetworkListener;
import com.altevik.module.global.PreferenceManager;
import com.altevik.module.sns.SNSLoginManager;
import com.altevik.module.view.FBDialogHelper;
import com.altevik.module.view.ProgressDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

public abstract class BaseWebActivity extends AppCompatActivity implements JavascriptListener, LoadingViewListener, JavascriptChildListener, OnNetworkListener {

    /**
     * Static; each onCreate overwrites it, so it holds the most recently created instance of any
     * subclass.
     */
    public static Context mContext = null;

    public RelativeLayout mContainerView = null;
    public LinearLayout mLoadContainer;
    public BackPressCloseHandler mBackPressHandler = null;
    public ImageView mGifView;
    public ImageView mBgView;
    public NetworkStatusMoniter mMoniter;

    public ProgressDialog mProgressDialog;
    /**
     * Set in loginSuccess, and true only when the current activity is a DetailActivity;
     * DetailActivity.onBack returns it to its caller.
     */
    public boolean isRefresh;

    /**
     * Most methods here dereference getWebView, so a subclass must bind its view before
     * initVariable or any web callback runs.
     */
    public abstract RelativeLayout getContainerView();

    public abstract FBWebView getWebView();

    public abstract void loadUrl(String url);

    public abstract void onBack();

    public abstract void onHomeWithRefresh();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        //back button
        mBackPressHandler = new BackPressCloseHandler(this);
        initMoniter();

        //상태바 색상 변경
        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds and
        // the status bar is not translucent, which these two flags ensure.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));

    }

    /**
     * Registers this activity as the monitor's listener, so onNetworkStateChange below receives
     * its events.
     */
    private void initMoniter() {
        mMoniter = new NetworkStatusMoniter(this);
        mMoniter.setIntentFiler();
        mMoniter.setNetWorkListener(this);
    }

    /**
     * mLoadContainer must already be assigned by the subclass; DetailActivity does this in
     * initViewBinding before calling here.
     */
    public void initUIBinding() {
        View view = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
        mBgView = view.findViewById(R.id.bgView);
        mLoadContainer.addView(view);
        mLoadContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch-down on the loading container dismisses the progress dialog. Returning
                // false leaves the touch unconsumed, so the rest of that gesture is not delivered
                // to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        removeDialog();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * The extra user agent has three parts, each prefixed with //: the app string, the device UUID
     * and 1.0.3, giving //<app>//<uuid>//1.0.3.
     */
    public void initVariable() {
        getWebView().setPaymentWebModule();
        StringBuilder sb = new StringBuilder();
        sb.append("//" + getString(R.string.user_agent_app));
        sb.append("//" + FBUtil.getDeviceUUID());
        sb.append("//1.0.3");

        FBLog.d("StringBuilder : " + sb.toString());

        FBLog.d("getWebView : " + getWebView() + "," + getWebView().getWebViewClient());
        getWebView().setAdditionalAgent(sb.toString());
        // These registrations route page-loading, child-window and JavaScript bridge events into
        // this class's overrides.
        getWebView().getWebViewClient().setLoadingViewListener(this);
        getWebView().getWebChromeClient().setJavascriptChildListener(this);
        getWebView().getJsManager().setCallbackListener(this);
    }


    public void hideKeypad() {
    }

    @Override
    public void showKeypad(Object object) {
    }

    public void loadWebProcess(final String url) {
        // The load is posted to the web view's queue. processIntent then re-reads the launching
        // intent, so an openURL extra can replace this page about one second later.
        getWebView().post(new Runnable() {
            @Override
            public void run() {
                FBLog.d("### url = " + url);
                getWebView().loadUrl(url);
                processIntent(getIntent());
            }
        });
    }


    @Override
    public void removeDialog() {
        // isDestroyed keeps dismiss from running after the activity has been torn down.
        if (mProgressDialog != null && !isDestroyed())
            mProgressDialog.dismiss();
    }

    @Override
    public void loginSuccess(final String loginId, final String loginPwd) {

        FBLog.d("BaseWebActivity loginSuccess 호출");
        FBLog.d("ssss", " @@@ userId : " + loginId);

        // isRefresh is set only for a login made from a DetailActivity screen; a login from any
        // other screen clears it.
        Activity activity = FBActivityStateManager.getInstance().getCurrentActivity();
        if(activity instanceof DetailActivity) {
            isRefresh = true;
        } else {
            isRefresh = false;
        }

        //알림 허용 여부 전송 (1 : 허용, 0 : 허용 안함)
        boolean isAllowed = PreferenceManager.getInstance().getBoolean("push_enable", false);
        FBLog.d("isAllowed : " + isAllowed);
        new FcmDao().setPushService(loginId, isAllowed ? "1" : "0");

    }


    @Override
    public void logOut() {
    }

    @Override
    public void onLoadUrl(String url) {
        // The page's path is appended to web_host by plain string concatenation, not URI
        // resolution, so "/cart" becomes web_host followed by /cart.
        final String path = url;

        getWebView().post(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(getString(R.string.web_host) + path);
            }
        });

    }

    @Override
    public void loginSuccessChild(final String userId) {

        // Same push-consent report as loginSuccess, but isRefresh is left as it is.
        boolean isAllowed = PreferenceManager.getInstance().getBoolean("push_enable", false);
        new FcmDao().setPushService(userId, isAllowed ? "1" : "0");

    }

    @Override
    public void progressDialog() {

        // Created once and reused on later calls; onDestroy cancels it and clears the field.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        // Without the dim flag the page behind the spinner keeps its normal brightness.
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mProgressDialog.show();

        // After 7000 ms the dialog is hidden even if removeDialog has not run. hide keeps the
        // instance, so the next call can show it again, and the null check covers the case where
        // onDestroy already cleared it.
        getWebView().postDelayed(new Runnable() {
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.hide();
                }
            }
        }, 7000);
    }


    @Override
    public void appShare(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The shared text is web_host followed by the page-supplied link.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.web_host) + link);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "share"));
    }




    @Override
    public void backWithRefresh() {
        onHomeWithRefresh();
    }

    @Override
    public void back() {
        onBack();
    }


    @Override
    public void copyClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", text));
        Toast.makeText(getApplicationContext(), getString(R.string.copy_clipboard), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void saveImage(final String imageUrl) {


        // Storage permission is requested at runtime; the image is saved only after it is granted,
        // and the success toast appears only when FBUtil.saveImage returns true.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FBLog.d("onPermissionGranted");

                        if (FBUtil.saveImage(getApplicationContext(), imageUrl)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.save), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        FBLog.d("onPermissionDenied");
                        Toast.makeText(getApplicationContext(), getString(R.string.no_accept), Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }

    public String getHostUrl() {
        return getString(R.string.web_host);
    }

    private boolean isHostUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String baseHost = Uri.parse(getHostUrl()).getHost();
        if (host == null || baseHost == null) return false;
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
        host = host.toLowerCase(Locale.ROOT);
        baseHost = baseHost.toLowerCase(Locale.ROOT);
        return host.equals(baseHost) || host.endsWith("." + baseHost);
    }

    @Override
    public void pushListClick() {
        // onActivityResult loads the returned LINK and refreshes the read status.
        startActivityForResult(new Intent(this, RoomDatabaseActivity.class), Constants.COMMON_PUSH_LIST_REQUEST_CODE);
    }

    @Override
    public void getPushReadStatus() {
        setPushReadStatus();
    }

    /**
     * Reads push_read, which defaults to true, and runs javascript:setPushReadStatus('Y'); or the
     * same call with 'N' in the page.
     */
    public void setPushReadStatus() {

        getWebView().post(new Runnable() {
            @Override
            public void run() {

                boolean readYN = PreferenceManager.getInstance().getBoolean("push_read",true);
                String value = "";
                if (readYN) {
                    value = "Y";
                } else {
                    value = "N";
                }

                FBLog.d("@@ value : " + value);

                StringBuilder sb = new StringBuilder();
                sb.append("setPushReadStatus");
                sb.append("('");
                sb.append(value);
                sb.append("'");
                sb.append(")");
                sb.append(";");
                String str = sb.toString();
                getWebView().loadUrl("javascript:" + str);
            }
        });
    }

    public void processIntent(final Intent intent) {
        FBLog.d("processIntent 호출");

        if(intent == null) return;

        FBLog.d("intent" + ": " + intent);
        final String openURL = intent.getStringExtra("openURL");
        FBLog.d("openURL" + ": " + openURL);

        intent.getStringExtra("title");

        if (FBUtil.isNotEmptyString(openURL)) {
            FBLog.d("temp openURL !!!!! : " + openURL);

            // An openURL outside the web host is dropped here, before any delay is scheduled.
            if (!isHostUrl(openURL)) {
                return;
            }

            // The current activity is read when the delayed task runs, one second later, not when
            // it is scheduled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Activity activity = FBActivityStateManager.getInstance().getCurrentActivity();

                    FBLog.d("current activity : " + activity);


                    // Goods pages open in DetailActivity with MAIN_REQUEST_CODE. "goodsView" without
                    // a query qualifies only from MainActivity or while RoomDatabaseActivity is
                    // current. "/shop/goods_view.php" qualifies from any screen. Every other URL
                    // loads in place.
                    if ((BaseWebActivity.this instanceof MainActivity || activity instanceof RoomDatabaseActivity) && openURL.contains("goodsView") && openURL.contains("?") == false) {

                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.BUNDLE_KEY_URL, openURL);
                        startActivityForResult(new Intent(BaseWebActivity.this, DetailActivity.class).putExtra(Constants.INTENT_KEY, bundle), Constants.MAIN_REQUEST_CODE);
                        BaseWebActivity.this.overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
                    }else if (openURL.contains("/shop/goods_view.php")) {

                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.BUNDLE_KEY_URL, openURL);
                        startActivityForResult(new Intent(BaseWebActivity.this, DetailActivity.class).putExtra(Constants.INTENT_KEY, bundle), Constants.MAIN_REQUEST_CODE);
                        BaseWebActivity.this.overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
                    } else {
                        getWebView().loadUrl(openURL);
                    }
                }
            }, 1000);

        } else {
            // This branch is used only when there is no openURL. A data URI with a scheme is
            // parsed, and only its first query parameter is used.
            if (intent.getData() != null
                    ) {
                FBLog.d("444444444444444");
                if(FBUtil.isNotEmptyString(intent.getData().getScheme())) {
                    try {
                        // Still encoded, so it is decoded once, below.
                        String rawQuery = intent.getData().getEncodedQuery();
                        if (rawQuery == null) {
                            return;
                        }
                        String query = URLDecoder.decode(rawQuery, "UTF-8");

                        final String[] params = query.split("&");
                        if (params.length <= 0) {
                            return;
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String target = params[0].split("=", 2)[1];
                                if (isHostUrl(target)) {
                                    getWebView().loadUrl(target);
                                }
                            }
                        }, 1000);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FBLog.d("MainActivity onDestory !!!!");

        // Clearing the field also makes the delayed hide from progressDialog find null and do
        // nothing.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FBLog.d("onActivityResult : " + requestCode + "," + resultCode);

        // The Google sign-in result, a cancel included.
        if (requestCode == Constants.GOOGLE_REQUEST_CODE) {
            SNSLoginManager.getInstance().googleAcount(data);

        }

        // The push read status is re-sent to the page whatever the push list returns; its LINK is
        // loaded only on RESULT_OK.
        if (requestCode == Constants.COMMON_PUSH_LIST_REQUEST_CODE) {

            FBLog.d("intent 탔음 ~~~111");
            if (resultCode == RESULT_OK) {

                FBLog.d("intent 탔음 ~~~");

                String link = data.getStringExtra("LINK");
                getWebView().loadUrl(link);
            }

            setPushReadStatus();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FBLog.d("onNewIntent !!!!! : " + intent);

        // An intent delivered to an existing instance goes through the same routing as the
        // launching intent.
        processIntent(intent);
    }

    @Override
    public void onNetworkStateChange() {
        // runOnUiThread moves dialog creation onto the UI thread, whichever thread the monitor
        // calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FBDialogHelper.showNetworkStateDialog(BaseWebActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
        });

    }

    @Override
    public void updateStore() {


        // The store link is GOOGLE_PLAY_STORE_PREFIX followed by this app's package name.
        String strAppLink = Constants.GOOGLE_PLAY_STORE_PREFIX + getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strAppLink));
        startActivity(i);
    }

}
