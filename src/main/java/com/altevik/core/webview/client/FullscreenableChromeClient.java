/*
 * Takes the fullscreen view the WebView offers (such as HTML5 video) and lays it over the whole
 * activity window inside a black holder, then removes it again on hide. mCustomView is the shared
 * state: it is non-null while fullscreen is active, so a second show request is refused and a hide
 * with nothing shown is ignored. Entering fullscreen sets window and immersive flags and lets the
 * sensor rotate the screen; leaving clears them and locks portrait.
 */
package com.altevik.core.webview.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.altevik.core.webview.FBWebView;

public class FullscreenableChromeClient extends WebChromeClient {
    public View mCustomView;
    public FrameLayout mFullscreenContainer;
    public CustomViewCallback mCustomViewCallback;
    public int mOriginalOrientation;
    public Activity mActivity = null;
    /**
     * One shared instance makes both the holder and the view fill their parent.
     */
    public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public FullscreenableChromeClient(FBWebView webView) {
        // Throws ClassCastException unless the FBWebView was created with an Activity context.
        mActivity = (Activity) webView.getContext();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Already showing: the new view is reported hidden at once, so the WebView does not wait
        // on it.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Adding to the decor view places the holder above all of the activity's content.
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder(mActivity);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        // Must be set before setFullscreen(true), which applies immersive flags to this view.
        mCustomView = view;
        setFullscreen(true);
        mCustomViewCallback = callback;
        //센서 방향에 따라 회전 허용
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onShowCustomView(view, callback);

    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; the sensor always decides.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        // Runs while mCustomView is still set, so the view's UI flags can be reset before it is
        // dropped.
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // Tells the WebView the fullscreen view is gone so it can restore inline playback.
        mCustomViewCallback.onCustomViewHidden();
        // Always returns to portrait, whatever orientation the activity had before.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setFullscreen(boolean enabled) {
        Window win = mActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
            mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Clears only FLAG_FULLSCREEN and leaves the window's other flags as they were.
            winParams.flags &= ~bits;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    /**
     * Black backdrop behind the fullscreen view; returning true from onTouchEvent consumes touches
     * that reach it so they never fall through to the page beneath.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
