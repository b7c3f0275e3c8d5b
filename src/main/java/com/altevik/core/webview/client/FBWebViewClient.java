/*
 * Routes a WebView's page loads and link clicks. Around each load it shows and removes a loading
 * dialog through an optional LoadingViewListener. shouldOverrideUrlLoading runs its checks in a
 * fixed order: configured external-browser URLs, then rules that depend on the host activity
 * (including handing URLs to an optional WebViewClientListener), then intent:, Play Store and tel:
 * schemes. Returning true keeps a URL out of the WebView and false lets it load there. Every
 * context lookup goes through the wrapped FBWebView, so the activity hosting that view decides
 * which rules apply.
 */
package com.altevik.core.webview.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.altevik.R;
import com.altevik.core.global.Constants;
import com.altevik.core.util.FBLog;
import com.altevik.core.webview.FBWebView;
import com.altevik.core.webview.ifaces.LoadingViewListener;
import com.altevik.core.webview.ifaces.WebViewClientListener;
import com.altevik.db.view.RoomDatabaseActivity;
import com.altevik.view.DetailActivity;
import com.altevik.view.MainActivity;

import java.net.URISyntaxException;

public class FBWebViewClient extends WebViewClient {
    /**
     * Must be non-null before any callback runs, since getContext dereferences it.
     */
    public FBWebView mWebView = null;
    public LoadingViewListener mLoadingViewListener;
    public WebViewClientListener mWebViewClientListener;

    public FBWebViewClient(FBWebView webView) {
        this.mWebView = webView;
    }

    /**
     * The instanceof checks below only work if this is the host activity itself, not a wrapper
     * context.
     */
    private Context getContext() {
        return mWebView.getContext();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        FBLog.d("onPagedStarted 호출!!!! :" + url);

        //해당내용이 메인페이지 일때만.. 프로그래스 show..
        if(url.contains(getContext().getString(R.string.app_name).toLowerCase())){
            // Reached only when the URL contains the app_name string in lower case; the URL itself
            // is not lowered, so a name "Shop" matches ".../shop/..." but not ".../SHOP/...".
            if (mLoadingViewListener != null) {
                FBLog.d("onPagedStarted 호출 222 ");
                mLoadingViewListener.progressDialog();
            }

        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        FBLog.d("onPagedFinished 호출 !!!!!");
        // Runs for every finished page, including pages that never showed the dialog, so
        // removeDialog has to cope with no dialog being open.
        if (mLoadingViewListener != null) {
            mLoadingViewListener.removeDialog();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                FBLog.d("shouldOverrideUrlLoading: " + url);

        //외부 브라우저로 열어야 하는 URL
        for (String extBrowserUrl : Constants.EXT_BROWSER_URLS) {
            // Substring match anywhere in the URL, and the first matching entry wins. It returns
            // true even when no app can open the link, so such URLs never load in the WebView.
            if(url.indexOf(extBrowserUrl) != -1) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    FBLog.e(e);
                }
                return true;
            }
        }

        // Only product pages opened from MainActivity are handed over; with no listener set, the
        // URL falls through to the checks below.
        if (getContext() instanceof MainActivity && url.contains("/shop/goods_view.php")) {
            WebViewClientListener listener = mWebViewClientListener;
            if (listener != null) {
                listener.startDetailActivity(url);
                return true;
            }
        }

        // In RoomDatabaseActivity every URL goes to the listener, so with a listener set the
        // scheme checks below are never reached there.
        if (getContext() instanceof RoomDatabaseActivity) {
            WebViewClientListener listener = mWebViewClientListener;
            if (listener != null) {
                listener.startDetailActivity(url);
                return true;
            }
        }

        //DetailActivity 에서 웹 호스트로 돌아오면 새로고침 후 뒤로가기
        if (getContext() instanceof DetailActivity && url.equals(getContext().getString(R.string.web_host))){
            ((DetailActivity)getContext()).isRefresh = true;
            ((DetailActivity)getContext()).onBack();
            // The equality test needs an exact match with web_host, so the same host with an extra
            // path, query or trailing slash falls through to the scheme checks.
            return true;
        }
        // Reached only when no external-browser or activity-specific rule consumed the URL.
        FBLog.d("FBWebViewClient.logic run");

        if (url.startsWith(Constants.INTENT_PROTOCOL_START)) {
            int index = url.indexOf(Constants.INTENT_PROTOCOL_INTENT);

            // A URL that starts with INTENT_PROTOCOL_START but lacks INTENT_PROTOCOL_INTENT is
            // left for the WebView to load.
            if (index < 0)
                return false;

            try {
                // The link's scheme, package and extras travel in its #Intent; part.
                Intent nIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing component and selector limits the launch to
                // activities that accept browsable intents, whatever explicit target the URL
                // named.
                nIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                nIntent.setComponent(null);
                nIntent.setSelector(null);
                getContext().startActivity(nIntent);
            } catch (URISyntaxException e) {
                FBLog.e(e);
            } catch (ActivityNotFoundException e) {
                if (url.contains("kakaolink")) {

                }
            }
            // True even after a parse error or a missing handler, so the raw intent URL is never
            // loaded as a page.
            return true;
        } else if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith(Constants.GOOGLE_PLAY_STORE_PREFIX)) {
            final String targetPackage = Uri.parse(url).getQueryParameter("id");
            // A missing or empty id launches nothing, but the URL is still consumed.
            if (targetPackage != null && !targetPackage.equals("")) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.GOOGLE_PLAY_STORE_PREFIX + targetPackage)));
                } catch (ActivityNotFoundException e) {
                    FBLog.e(e);
                }
            }
            return true;
        } else if (url.startsWith("tel:")) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                FBLog.e(e);
            }
            return true;
        } else {
            // Any other URL loads inside the WebView as usual.
            return false;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog is built from the WebView's context, which must be an activity for show to
        // succeed. Both buttons cancel the handler and differ only in their label.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(getContext().getString(R.string.next), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A page whose certificate fails is never loaded.
                handler.cancel();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Replaces any earlier listener; passing null turns the dialog calls off.
     */
    public void setLoadingViewListener(LoadingViewListener loadingViewEvent) {
        mLoadingViewListener = loadingViewEvent;
    }

    /**
     * Replaces any earlier listener; with null, the product-page and RoomDatabaseActivity rules
     * fall through.
     */
    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        mWebViewClientListener = webViewClientListener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        FBLog.d("instanceof :"+requestCode+resultCode+intent);
    }

}
