package com.altevik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.altevik.R;
import com.altevik.core.global.Constants;
import com.altevik.core.util.FBLog;
import com.altevik.core.util.FBUtil;
import com.altevik.core.webview.FBWebView;

import java.util.Locale;

/**
 * Detail web screen started by processIntent with MAIN_REQUEST_CODE. It reports back to the
 * caller with BACK_RESULT_CODE from onBack or HOME_RESULT_CODE from onHomeWithRefresh.
 */
public class DetailActivity extends BaseWebActivity {

    public FBWebView mWebView;
    public String mTargetUrl;

    @Override
    public RelativeLayout getContainerView() {
        return mContainerView;
    }

    @Override
    public FBWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Must run before initVariable, which calls getWebView and needs mWebView bound.
        initViewBinding();
        initVariable();

        // The URL can come from BUNDLE_KEY_URL inside INTENT_KEY or from the openURL extra. Each
        // is loaded only if it passes isHostUrl. When both are present, both loads are posted.
        Bundle bundle = getIntent().getBundleExtra(Constants.INTENT_KEY);
        if(bundle != null) {
            mTargetUrl = bundle.getString(Constants.BUNDLE_KEY_URL);
        }

        if(FBUtil.isNotEmptyString(mTargetUrl) && isHostUrl(mTargetUrl)) {
            loadWebProcess(mTargetUrl);
        }

        Intent intent = getIntent();
        if(intent != null) {
            String openURL = intent.getStringExtra("openURL");
            if(FBUtil.isNotEmptyString(openURL) && isHostUrl(openURL)) {
                loadWebProcess(openURL);
            }
        }

        FBLog.d("DetailActivity onCreate : " + bundle + "," + mTargetUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the web view after the base class has handled the sign-in and
        // push list results.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mTargetUrl != null) {
            mTargetUrl = null;
        }
    }

    public void initViewBinding() {
        mContainerView = findViewById(R.id.containerView);
        mWebView = findViewById(R.id.webView);
        mLoadContainer = findViewById(R.id.loadContainer);

        super.initUIBinding();
    }

    @Override
    public void onBackPressed() {
        if (mWebView == null) return;

        // While a child web view is open, back shows a toast and does nothing else. Otherwise it
        // walks the web history before finishing.
        if (getWebView().getWebChromeClient().getChildWebView() != null){
            Toast.makeText(getApplicationContext(), getString(R.string.please_click_x), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Zero animations override any transition when this screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onHomeWithRefresh() {
        // The caller receives HOME_RESULT_CODE with no data. onBack instead sends
        // BACK_RESULT_CODE with IS_REFRESH.
        setResult(Constants.HOME_RESULT_CODE);
        finish();
    }

    @Override
    public void onBack() {
        Intent intent = new Intent();
        intent.putExtra(Constants.IS_REFRESH, isRefresh);
        setResult(Constants.BACK_RESULT_CODE, intent);
        finish();
    }

    @Override
    public void loadUrl(String url) {
        loadWebProcess(url);
    }

    /**
     * Uri.parse needs a non-null url. Both callers in onCreate check FBUtil.isNotEmptyString
     * first.
     */
    private boolean isHostUrl(String url) {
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
    public void mainLoadCompleted() {
    }
}
