package com.altevik.core.webview.Jsmanager;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.altevik.core.util.FBLog;
import com.altevik.core.webview.FBWebView;
import com.altevik.core.webview.ifaces.JavascriptListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaInterfaceManager {

	public JavascriptListener mJavascriptListener;
	public JavascriptListener getCallbackListener() { return mJavascriptListener; }
	public void setCallbackListener(final JavascriptListener callbackListener) { mJavascriptListener = callbackListener; }

	public FBWebView mWebView;

	public JavaInterfaceManager(FBWebView webView) {
		mWebView = webView;
	}

	private Context getContext()
	{
		return mWebView.getContext();
	}


	/**
	 * @param appSharInfo Java Script <-> android Interface<br>
	 *                    앱 공유하기 요청 전달
	 */
	@JavascriptInterface
	public void appShare(String appSharInfo) {
		FBLog.d("### appShare");
		if (mJavascriptListener != null) {
			mJavascriptListener.appShare(appSharInfo);
		}
	}


	/**
	 * Java Script <-> Interface<br>
	 * 이전 화면 로딩을 요청하는 처리<br>
	 */
	@JavascriptInterface
	public void back() {
		FBLog.d("### back ");
		if (mJavascriptListener != null) {
			mJavascriptListener.back();
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 이전 화면 로딩과 동시에 갱신을 요청하는 처리<br>
	 */
	@JavascriptInterface
	public void backWithRefresh() {
		FBLog.d("### backWithRefresh ");
		if (mJavascriptListener != null) {
			mJavascriptListener.backWithRefresh();
		}
	}

	@JavascriptInterface
	public void copyClipBoard(String copytext)
	{
		FBLog.d("### copyClipBoard: "+ copytext);
		if (mJavascriptListener != null) {
			mJavascriptListener.copyClipBoard(copytext);
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 푸시 읽음 상태 확인 요청 <br>
	 */
	@JavascriptInterface
	public void getPushReadStatus() {
		FBLog.d("### getPushReadStatus");
		if (mJavascriptListener != null) {
			mJavascriptListener.getPushReadStatus();
		}
	}

	/**
	 * @param url Java Script <-> Interface<br>
	 *            주어진 URL을 loading 요청 <br>
	 */
	@JavascriptInterface
	public void loadUrl(String url) {
		FBLog.d("### onLoadUrl: " + url);
		if (mJavascriptListener != null) {
			mJavascriptListener.onLoadUrl(url);
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 로그아웃 요청
	 */
	@JavascriptInterface
	public void logOut() {
		FBLog.d("### logOut ");
		if (mJavascriptListener != null) {
			mJavascriptListener.logOut();
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 로그인 성공 이벤트 (userCode) 전송 요청<br>
	 * @param loginInfo
	 */
	@JavascriptInterface
	public void loginSuccess(final String loginInfo) {
		FBLog.d("### loginSuccess: " + loginInfo);
		if (mJavascriptListener != null) {
			try {
				JSONObject _loginInfo = new JSONObject(loginInfo);
				String loginId = _loginInfo.getString("userCode");
				String loginPwd = null;
				mJavascriptListener.loginSuccess(loginId, loginPwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 메인 로딩 완료 노티
	 */
	@JavascriptInterface
	public void mainLoadCompleted() {
		FBLog.d("### mainLoadCompleted");
		if (mJavascriptListener != null) {
			mJavascriptListener.mainLoadCompleted();
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 푸시 리스트 클릭시 이벤트 전송
	 */
	@JavascriptInterface
	public void pushListClick() {
		FBLog.d("### pushListClick");
		if (mJavascriptListener != null) {
			mJavascriptListener.pushListClick();
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 이미지 저장 요청<br>
	 * @param json 이미지 json 값<br>
	 */
	@JavascriptInterface
	public void saveImage(String json) {
		FBLog.d("### saveImage: " + json);
		if (mJavascriptListener != null) {
			mJavascriptListener.saveImage(json);
		}
	}

	/**
	 * @param keyboardInfo
	 *            Java Script <-> Interface<br>
	 *            키보드 노출 요청 처리 <br>
	 */
	@JavascriptInterface
	public void showKeypad(Object keyboardInfo) {
		if (mJavascriptListener != null) {
			mJavascriptListener.showKeypad(keyboardInfo);
		}
	}

	/**
	 * Java Script <-> Interface<br>
	 * 앱 업데이트 요청 처리<br>
	 */
	@JavascriptInterface
	public void updateStore() {
		FBLog.d("### updateStore ");
		if (mJavascriptListener != null) {
			mJavascriptListener.updateStore();
		}
	}

	public interface JavascriptResultListener {
		void onResult(String resultValue);
	}

	public void setCommonScriptCalled(final String value) {


		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(value);
			}
		});
	}

}
