/*
 * Hosts the main web view and coordinates the startup screens. onCreate starts IntroActivity over
 * itself, binds the views, loads the host URL and registers itself as the web view client's
 * listener. For a returning visitor it calls mainLoadCompleted after 3 seconds, which waits on a
 * background thread until IntroActivity.isShowDialog is false and then has FBActivityStateManager
 * finish the intro. Detail pages open in DetailActivity for a result, and the result code decides
 * whether the host URL is reloaded before the push read status is refreshed. Back presses walk the
 * web history and fall through to mBackPressHandler.
 */
package com.altevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.altevik.R;
import com.altevik.application.FBApplication;
import com.altevik.core.global.Constants;
import com.altevik.core.util.FBActivityStateManager;
import com.altevik.core.util.FBLog;
import com.altevik.core.webview.FBWebView;
import com.altevik.core.webview.ifaces.WebViewClientListener;
import com.altevik.module.global.PreferenceManager;

public class MainActivity extends BaseWebActivity implements WebViewClientListener {

    public FBWebView mWebView;
    /**
     *
     * 호스트 URL 웹로드
     */
    private void loadHostUrl(){
        loadWebProcess(getHostUrl());
    }

    /**
     * webView의 WebViewClientListener Interface 등록
     */
    private void initInterface(){
        // Must run after initUIBinding, since mWebView is null until that method has found the
        // view.
        mWebView.getWebViewClient().setWebViewClientListener(this);
    }

    /**
     * intro activity 시작
     */
    private void startIntro(){
        Intent intent = new Intent(MainActivity.this, IntroActivity.class);
        startActivity(intent);
        // Passing 0,0 removes the transition so the intro appears over this activity without
        // animation.
        overridePendingTransition(0,0);
    }

    @Override
    public RelativeLayout getContainerView() {
        return mContainerView;
    }

    @Override
    public FBWebView getWebView() {
        return mWebView;
    }

    @Override
    public void initUIBinding() {
        mContainerView = findViewById(R.id.containerView);
        mWebView = findViewById(R.id.webView);
        mLoadContainer = findViewById(R.id.loadContainer);

        super.initUIBinding();
    }

    @Override
    public void onHomeWithRefresh() {

    }

    @Override
    public void loadUrl(String uri) {
        loadWebProcess(uri);
    }

    @Override
    public void mainLoadCompleted() {
        final FBActivityStateManager manager = FBActivityStateManager.getInstance();
        // findActivity tells whether the intro is still tracked as open; on the first-visit path
        // it has already finished itself, so there is nothing to close.
        final boolean findActivity = manager.findActivity(IntroActivity.class.getSimpleName());
        boolean isFirstVisit = PreferenceManager.getInstance().getBoolean("first_visit",true);
        if(findActivity && !isFirstVisit){
            // The wait runs on its own thread so polling isShowDialog once a second does not block
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true){
                        try {
                            while (IntroActivity.isShowDialog){
                                Thread.sleep(1000);
                            }
                            manager.finishIntro();
                            break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FBLog.d("onActivityResult :"+ requestCode);
        // The request code startDetailActivity uses.
        if(requestCode == Constants.MAIN_REQUEST_CODE){
            // Back from the detail page reloads the host only when the result carries IS_REFRESH
            // true. With no data the method returns here, skipping the push-status update, super
            // and the web view forwarding below.
            if (resultCode == Constants.BACK_RESULT_CODE) {
                if (data == null) {
                    return;
                }
                boolean isRefresh = data.getBooleanExtra(Constants.IS_REFRESH, false);
                FBLog.d("isRefresh : " + isRefresh);
                if (isRefresh) {
                    loadWebProcess(getHostUrl());
                }
            }else if(resultCode == Constants.HOME_RESULT_CODE){
                // Home always reloads the host URL, with no extra to check.
                loadWebProcess(getHostUrl());
            }
            // Posted through the web view so setPushReadStatus runs on the UI thread after this
            // callback returns.
            getWebView().post(new Runnable() {
                @Override
                public void run() {
                    setPushReadStatus();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Every result that gets this far is also handed to the web view, including codes other
        // than MAIN_REQUEST_CODE.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBack() {
        /**
         * 현재 웹뷰에 back key event 전송
         */
        getWebView().post(new Runnable() {
            // Posted so the history check and goBack run on the web view's thread.
            @Override
            public void run() {
                if(getWebView().canGoBack()) {
                    getWebView().goBack();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mWebView == null) {
            return;
        }

        // While a child popup web view is open, back only shows a toast asking the user to close
        // it with its X button.
        if (getWebView().getWebChromeClient().getChildWebView() != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_click_x), Toast.LENGTH_SHORT).show();
            return;
        }

        WebView webView = getWebView();
        if(webView != null){
            // On the host page itself back goes straight to mBackPressHandler even if history
            // exists, so the user cannot step back past the home page.
            if(getString(R.string.web_host).equals(webView.getUrl())){
                mBackPressHandler.onBackPressed();
            }else{
                if(webView.canGoBack()) {
                    webView.goBack();
                } else {
                    mBackPressHandler.onBackPressed();
                }
            }
        }else{
            mBackPressHandler.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        startIntro();
        initUIBinding();
        initVariable();
        loadHostUrl();
        initInterface();

        // The token is only logged here.
        String token = FirebaseInstanceId.getInstance().getToken();
        FBLog.d("sss : "+token);

        if(!PreferenceManager.getInstance().getBoolean("first_visit",true)){ // 최초 방문이 아니면 intro 종료 처리
            // After 3000 ms mainLoadCompleted runs. On a first visit this is skipped, because
            // IntroActivity finishes itself and opens PermissionActivity instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainLoadCompleted();
                }
            },3000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FBLog.d("MainActivity onDestory !!!!");
        // Clears the application-wide foreground flag when this activity is destroyed.
        FBApplication.isForeground = false;
    }

    /**
     * Detail Activity start
     * @param url: 웹에서 받는 intent URL
     */
    @Override
    public void startDetailActivity(String url){
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BUNDLE_KEY_URL, url);

        Intent intent = new Intent(MainActivity.this, DetailActivity.class);
        // With MAIN_REQUEST_CODE the result comes back to onActivityResult. The URL travels inside a
        // nested bundle under INTENT_KEY.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.INTENT_KEY, bundle);
        startActivityForResult(intent, Constants.MAIN_REQUEST_CODE);
        overridePendingTransition(0,0);
    }
}
