/*
 * Turns an Android WebView into a preconfigured web page host. Until setPaymentWebModule runs, the
 * client and bridge fields are null. That call builds the page client, the chrome client and a
 * JavaScript bridge, then registers them with this view and sets JavaScript, viewport, cache and
 * storage options.
 */
package com.altevik.core.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altevik.core.util.FBLog;
import com.altevik.core.webview.Jsmanager.JavaInterfaceManager;
import com.altevik.core.webview.client.FBWebChromeClient;
import com.altevik.core.webview.client.FBWebViewClient;

public class FBWebView extends WebView {

	public FBWebViewClient mWebViewClient;
	public FBWebChromeClient mWebChromeClient;


	public FBWebViewClient getWebViewClient() {
		return mWebViewClient;
	}

	public FBWebChromeClient getWebChromeClient() {
		return mWebChromeClient;
	}

	public JavaInterfaceManager getJsManager() {
		return mJsManager;
	}


	public Context mContext;

	public FBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public FBWebView(Context context) {
		super(context, null);
		mContext = context;

	}


	/**
	 * Needs setPaymentWebModule to have run first. The result goes to the chrome client before the
	 * page client.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mWebChromeClient.onActivityResult(requestCode, resultCode, data);
		mWebViewClient.onActivityResult(requestCode, resultCode, data);

	}


	//웹뷰에서 사용하는 User Agent를 추가
	public void setAdditionalAgent(String userAgent)
	{
		String orgUserAgent = getSettings().getUserAgentString();
		// The suffix is concatenated with no separator, so the caller supplies any leading space.
		// For example, "Mozilla/5.0 (...)" plus " MyApp" gives "Mozilla/5.0 (...) MyApp".
		String newUserAgent = orgUserAgent + userAgent;
		FBLog.d("userAgent: "+ newUserAgent);
		getSettings().setUserAgentString(newUserAgent);
	}

	public JavaInterfaceManager mJsManager;

	public void setPaymentWebModule() {
		mWebViewClient = new FBWebViewClient(this);
		mWebChromeClient = new FBWebChromeClient(this, mContext);


		mJsManager = new JavaInterfaceManager(this);


		getSettings().setJavaScriptEnabled(true);

		// Page script reaches the bridge as window.JavascriptInterface. Only its
		// @JavascriptInterface methods are callable.
		addJavascriptInterface(mJsManager, "JavascriptInterface");


		//모바일 화면 최적화를 위한 설정
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);

		setWebChromeClient(mWebChromeClient);
		setWebViewClient(mWebViewClient);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setAppCacheEnabled(true);

		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// With multiple windows supported, window.open requests go to the chrome client's
		// onCreateWindow instead of loading in this view.
		getSettings().setSupportMultipleWindows(true);

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		WebView.setWebContentsDebuggingEnabled(false);
		getSettings().setDomStorageEnabled(true);
		getSettings().setDatabaseEnabled(true);



	}


}
