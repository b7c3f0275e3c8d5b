/*
 * Exercises the main and detail web screens. The tests cover the bridge calls the page makes, link
 * routing in the web view and chrome clients, popups, the file chooser, JS and SSL dialogs, the
 * loading indicator and the back key. Each test launches screens through an AppRunner, calls a
 * client method or bridge method directly, steps the main looper, then checks loaded URLs, toasts,
 * dialog text, intents gathered in runner.outside, or registrations the runner's server received.
 * heard collects callback results in arrival order, and the default time zone is restored after
 * every test because one test changes it.
 */
package com.altevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.altevik.core.util.FBActivityStateManager;
import com.altevik.core.util.FBUtil;
import com.altevik.core.webview.FBWebView;
import com.altevik.core.webview.client.FBWebChromeClient;
import com.altevik.module.global.PreferenceManager;
import com.altevik.view.DetailActivity;
import com.altevik.view.IntroActivity;
import com.altevik.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** What the page asks of the app and what the web view's clients do, on the main and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    private static final String HOST = "https://altevik.example";

    private final AppRunner runner = new AppRunner();
    private final List<Object> heard = new ArrayList<>();
    /**
     * Read when the test object is built, before any test can change it, so tearDown can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        runner.close();
        TimeZone.setDefault(zone);
    }

    private static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * A blank 4x4 bitmap as a PNG data URL, the form saveImage takes; NO_WRAP keeps the base64 on
     * one line.
     */
    private static String pngDataUrl() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Routes the URL through the main client, as a page click would; only goods URLs are passed
     * here, and those leave DetailActivity on top.
     */
    private DetailActivity openDetail(MainActivity main, String url) {
        main.getWebView().getWebViewClient().shouldOverrideUrlLoading(main.getWebView(), url);
        runner.step();
        return (DetailActivity) runner.top();
    }

    @Test
    public void networkLossShowsDialog() throws Exception {
        MainActivity main = runner.launchMain();
        // Clearing the active network and sending the connectivity broadcast is what brings up the
        // error dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runner.step();
        assertEquals(main.getString(R.string.networks_error_txt), AppRunner.message());
    }

    @Test
    public void saveImageGrantedWritesDatedJpegAndRegistersIt() throws Exception {
        MainActivity main = runner.launchMain();
        runner.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A time zone where it is now 15:xx, so the name must take the 24-hour clock.
        int offset = Math.floorMod(15 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour(), 24);
        // Picks an offset where the local hour is 15. For example, at 23 UTC floorMod(15-23, 24) =
        // 16; no zone is +16, so 16-24 gives GMT-8. At 9 UTC it gives GMT+6.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
        // The minute is taken before the save and again after, so the name matches even if the
        // minute rolls over while the save runs.
        String before = minute.format(new Date());
        main.getWebView().getJsManager().saveImage(pngDataUrl());
        String saved = main.getString(R.string.save);
        runner.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

        // The image lands in DCIM/folder, and the first file listed is taken as the saved one.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "folder").listFiles();
        File file = files[0];
        String name = file.getName();
        assertTrue(name, name.startsWith(before) || name.startsWith(minute.format(new Date())));
        assertTrue(name.endsWith(".jpg") && file.length() > 0);
        // The media store row's DATA column holds the saved file's path.
        assertEquals(file.getPath(), shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DATA));
    }

    @Test
    public void saveImageDeniedOrNoImage() throws Exception {
        MainActivity main = runner.launchMain();
        main.getWebView().getJsManager().saveImage(pngDataUrl());
        // Denying permission ends in the no_accept toast.
        runner.answerPermissions(false);
        String refused = main.getString(R.string.no_accept);
        runner.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        runner.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "A" decodes to no image; after the wait the latest toast is still the refusal, so no
        // save toast was shown.
        main.getWebView().getJsManager().saveImage("data:image/png;base64,A");
        Thread.sleep(300);
        runner.step();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeCalls() throws Exception {
        MainActivity main = runner.launchMain();
        FBWebView webView = main.getWebView();
        // The relative share path is resolved against the host and sent wrapped in a chooser, so
        // the text sits inside EXTRA_INTENT.
        webView.getJsManager().appShare("/goods/1");
        webView.getJsManager().updateStore();
        runner.step();
        assertEquals(HOST + "/goods/1", runner.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        // updateStore opens the market page for the app's own package.
        assertEquals("market://details?id=com.altevik", runner.outside.get(1).getDataString());

        webView.getJsManager().copyClipBoard("COUPON10");
        assertEquals("COUPON10", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_clipboard), ShadowToast.getTextOfLatestToast());

        webView.getJsManager().loadUrl("/cart");
        runner.step();
        assertEquals(HOST + "/cart", lastUrl(webView));
        // getPushReadStatus answers by loading a javascript call back into the page.
        webView.getJsManager().getPushReadStatus();
        runner.step();
        assertEquals("javascript:setPushReadStatus('Y');", lastUrl(webView));

        // With push_enable true, the registration sent after login carries isAllowed "1".
        PreferenceManager.getInstance().putBoolean("push_enable", true);
        webView.getJsManager().loginSuccess("{\"userCode\":\"u100\"}");
        runner.waitFor(() -> runner.server.getRegistration(FBUtil.getDeviceUUID()) != null);
        assertEquals("u100", runner.server.getRegistration(FBUtil.getDeviceUUID()).get("userCode"));
        assertEquals("1", runner.server.getRegistration(FBUtil.getDeviceUUID()).get("isAllowed"));
    }

    @Test
    public void linkRouting() throws Exception {
        MainActivity main = runner.launchMain();
        FBWebView webView = main.getWebView();
        String[] outside = {"https://www.instagram.com/altevik", "intent://scan/#Intent;scheme=zxing;end",
                "https://play.google.com/store/apps/details?id=com.other", "market://details?id=com.other", "tel:0212345678"};
        String[] expected = {"https://www.instagram.com/altevik", "zxing://scan/", "https://play.google.com/store/apps/details?id=com.other",
                "market://details?id=com.other", "tel:0212345678"};
        for (String url : outside) {
            assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, url));
        }
        runner.step();
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], runner.outside.get(i).getDataString());
        }
        assertEquals(Intent.ACTION_DIAL, runner.outside.get(4).getAction());
        // "intent:" without "//" and URLs on the app's host are not taken, so the web view loads
        // them itself.
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "intent:nothing"));
        assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(webView, HOST + "/cart"));

        FBWebChromeClient.ChildWebViewClient child = webView.getWebChromeClient().new ChildWebViewClient();
        assertTrue(child.shouldOverrideUrlLoading(webView, "intent://pay#Intent;scheme=bank;package=com.bank;end"));
        assertTrue(child.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.bank"));
        assertFalse(child.shouldOverrideUrlLoading(webView, HOST + "/login"));
        runner.step();
        Intent parsed = runner.outside.get(5);
        assertEquals("bank://pay", parsed.getDataString());
        assertTrue(parsed.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://play.google.com/store/apps/details?id=com.bank", runner.outside.get(6).getDataString());

        // A device with no app for a link: the link is taken, and the app goes on.
        shadowOf(runner.app).checkActivities(true);
        for (String url : outside) {
            assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, url));
        }
        for (String url : new String[]{outside[0], outside[3], "intent://pay#Intent;scheme=bank;package=com.bank;end"}) {
            assertTrue(child.shouldOverrideUrlLoading(webView, url));
        }
        shadowOf(runner.app).checkActivities(false);

        DetailActivity detail = openDetail(main, HOST + "/shop/goods_view.php?goodsNo=1");
        // A goods_view.php URL opens DetailActivity with that URL as its target.
        assertEquals(HOST + "/shop/goods_view.php?goodsNo=1", detail.mTargetUrl);
    }

    @Test
    public void detailScreenResults() throws Exception {
        MainActivity main = runner.launchMain();
        DetailActivity detail = openDetail(main, HOST + "/shop/goods_view.php?goodsNo=1");
        assertEquals(HOST + "/shop/goods_view.php?goodsNo=1", lastUrl(detail.getWebView()));
        // back() closes the detail screen, and main tells the page the pushes are read.
        detail.getWebView().getJsManager().back();
        runner.step();
        assertEquals("javascript:setPushReadStatus('Y');", lastUrl(main.getWebView()));

        detail = openDetail(main, HOST + "/shop/goods_view.php?goodsNo=2");
        detail.getWebView().getJsManager().backWithRefresh();
        main.getWebView().loadUrl(HOST + "/cart");
        runner.destroyFinished();
        // backWithRefresh makes main reload the host root, so the loop runs tasks one at a time
        // until the /cart load is replaced or the looper is idle.
        while (lastUrl(main.getWebView()).endsWith("/cart") && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(HOST, lastUrl(main.getWebView()));
        runner.step();

        detail = openDetail(main, HOST + "/shop/goods_view.php?goodsNo=3");
        detail.loginSuccess("u1", null);
        assertTrue(detail.isRefresh);
        // After loginSuccess a load of the host is taken over; it sets result 4096 with is_refresh
        // true for main.
        assertTrue(detail.getWebView().getWebViewClient().shouldOverrideUrlLoading(detail.getWebView(), HOST));
        assertEquals(4096, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("is_refresh", false));
        runner.step();

        detail = openDetail(main, HOST + "/shop/goods_view.php?goodsNo=4");
        shadowOf(detail.getWebView()).pushEntryToHistory(HOST + "/a");
        shadowOf(detail.getWebView()).pushEntryToHistory(HOST + "/b");
        // Back first walks the web view's history from /b to /a, and finishes the screen only when
        // there is no history left.
        detail.onBackPressed();
        assertEquals(HOST + "/a", detail.getWebView().getUrl());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailLoadsOnlyHostUrls() throws Exception {
        runner.launchMain();
        // A host that starts with the app's host, an ftp URL on the app's host, and a host that
        // only ends with the app's name: DetailActivity loads none of them.
        for (String url : new String[]{"https://altevik.example.evil.com/x", "ftp://altevik.example/x", "https://evilaltevik.example/x"}) {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("bundle_key_url", url);
            runner.launch(new Intent(runner.app, DetailActivity.class).putExtra("intent_key", bundle));
            assertNull(lastUrl(((DetailActivity) runner.top()).getWebView()));
        }
    }

    @Test
    public void popupWindowOpensClosesAndLogsIn() throws Exception {
        MainActivity main = runner.launchMain();
        FBWebChromeClient chrome = main.getWebView().getWebChromeClient();
        // onCreateWindow expects a message whose object is a WebViewTransport; the chrome client
        // places the child view in it.
        Message message = new android.os.Handler(Looper.getMainLooper()).obtainMessage(0, main.getWebView().new WebViewTransport());
        chrome.onCreateWindow(main.getWebView(), false, true, message);
        WebView child = chrome.getChildWebView();
        assertEquals(main.getContainerView(), chrome.mContainerChildView.getParent());

        // While the popup is open, back only shows a toast asking the user to press X.
        main.onBackPressed();
        assertEquals(main.getString(R.string.please_click_x), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.childButton).performClick();
        assertEquals("javascript:window.close();", lastUrl(child));
        // Closing the window clears the child web view and removes its close button.
        chrome.onCloseWindow(child);
        assertNull(chrome.getChildWebView());
        assertNull(main.findViewById(R.id.childButton));

        // The popup's bridge handles login too, so a registration with its userCode reaches the
        // server.
        chrome.new JavaChildBridge().loginSuccess("{\"userCode\":\"u7\"}");
        runner.waitFor(() -> runner.server.getRegistration(FBUtil.getDeviceUUID()) != null);
        assertEquals("u7", runner.server.getRegistration(FBUtil.getDeviceUUID()).get("userCode"));
    }

    /**
     * Waits for the chooser's outgoing intent and removes it, so the next call finds its own at
     * index 0.
     */
    private Intent chooseFile(MainActivity main, String acceptType) throws Exception {
        showFileChooser(main, acceptType);
        runner.waitFor(() -> !runner.outside.isEmpty());
        return runner.outside.remove(0);
    }

    /**
     * Params with one accept type and no capture. The callback records a null answer as "null" and
     * otherwise the first URI, so heard shows each pick's outcome in order.
     */
    private void showFileChooser(MainActivity main, String acceptType) {
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{acceptType}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        main.getWebView().getWebChromeClient().onShowFileChooser(main.getWebView(), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                heard.add(value == null ? "null" : value[0].toString());
            }
        }, params);
    }

    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void fileUploadPicksCapturesOrCancels() throws Exception {
        MainActivity main = runner.launchMain();
        showFileChooser(main, "image/*");
        // Denied permission answers the chooser with null, the first entry in heard.
        runner.answerPermissions(false);
        assertEquals("[null]", heard.toString());
        runner.outside.clear();
        runner.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "Camera";
        // A camera that resolves ACTION_IMAGE_CAPTURE is what puts a capture intent into the
        // chooser's initial intents.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Intent chooser = chooseFile(main, "image/*");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The camera is told to write through the app's FileProvider authority.
        assertEquals("com.altevik.fileprovider", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getAuthority());
        File picked = File.createTempFile("picked", ".jpg");
        picked.deleteOnExit();
        writeJpeg(picked);
        // Request code 2 with data gives the picked file's URI to the callback.
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        chooseFile(main, "image/*");
        main.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals("[null, " + Uri.fromFile(picked) + ", null]", heard.toString());

        // The camera writes the photo to the given file and returns an intent without data.
        chooseFile(main, "image/*");
        // mCameraPhotoPath is the file the camera was told to write to.
        File photo = new File(main.getWebView().getWebChromeClient().mCameraPhotoPath);
        writeJpeg(photo);
        // The resolver reads the photo's orientation from the file, as a device's would.
        shadowOf(main.getContentResolver()).registerInputStream(Uri.parse(photo.getPath()), new java.io.FileInputStream(photo));
        // The media store takes the upright copy as its first image.
        Uri media = Uri.parse("content://media/external/images/media/1");
        shadowOf(main.getContentResolver()).registerOutputStream(media, new ByteArrayOutputStream());
        // With no data in the result the stored photo is used, and the callback gets the media
        // store URI, the fourth entry in heard.
        main.onActivityResult(2, Activity.RESULT_OK, new Intent());
        assertEquals(media.toString(), heard.get(3));

        chooser = chooseFile(main, "video/*");
        capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // A video accept type offers video capture, and image goes back to image capture.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        chooser = chooseFile(main, "image/*");
        capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    }

    @Test
    public void jsAndSslDialogs() throws Exception {
        MainActivity main = runner.launchMain();
        WebView webView = main.getWebView();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                heard.add(result.getResult());
            }
        };
        webView.getWebChromeClient().onJsAlert(webView, HOST, "Hello", new JsResult(receiver));
        assertEquals("Hello", AppRunner.message());
        // OK on the alert completes the JsResult, which adds true to heard.
        runner.click(DialogInterface.BUTTON_POSITIVE);
        JsResult confirm = new JsResult(receiver);
        webView.getWebChromeClient().onJsConfirm(webView, HOST, "Sure?", confirm);
        runner.click(DialogInterface.BUTTON_NEGATIVE);
        // The confirm's negative button cancels it.
        assertTrue(shadowOf(confirm).wasCancelled());

        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                heard.add("proceed");
            }

            @Override
            public void cancel() {
                heard.add("cancel");
            }
        };
        main.getWebView().getWebViewClient().onReceivedSslError(webView, handler, null);
        runner.click(DialogInterface.BUTTON_POSITIVE);
        main.getWebView().getWebViewClient().onReceivedSslError(webView, handler, null);
        runner.click(DialogInterface.BUTTON_NEGATIVE);
        // heard holds, in order, the alert's result and what the SSL handler got from each of the
        // two dialogs.
        assertEquals("[true, cancel, cancel]", heard.toString());
    }

    @Test
    public void loadingDialogShowsForAppPagesAndGoes() throws Exception {
        MainActivity main = runner.launchMain();
        WebView webView = main.getWebView();
        main.getWebView().getWebViewClient().onPageStarted(webView, "https://other.example/", null);
        // A page from another host shows no loading dialog, so none is created.
        assertNull(main.mProgressDialog);
        main.getWebView().getWebViewClient().onPageStarted(webView, HOST + "/cart", null);
        assertTrue(main.mProgressDialog.isShowing());
        main.getWebView().getWebViewClient().onPageFinished(webView, HOST + "/cart");
        assertFalse(main.mProgressDialog.isShowing());

        main.progressDialog();
        // A touch on the load container hides the dialog.
        main.mLoadContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(main.mProgressDialog.isShowing());

        main.progressDialog();
        runner.advance(6900);
        assertTrue(main.mProgressDialog.isShowing());
        runner.advance(100);
        // The dialog is still up at 6900 ms and gone by 7000 ms.
        assertFalse(main.mProgressDialog.isShowing());
    }

    @Test
    public void backOnMainClosesAtHostOrGoesBack() throws Exception {
        MainActivity main = runner.launchMain();
        shadowOf(main.getWebView()).pushEntryToHistory(HOST);
        shadowOf(main.getWebView()).pushEntryToHistory(HOST + "/cart");
        // With history, back goes to the previous page and shows no toast.
        main.onBackPressed();
        assertEquals(HOST, main.getWebView().getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertEquals(main.getString(R.string.finish_contents), ShadowToast.getTextOfLatestToast());
        // Moves the stored press time back 2001 ms, so the next press counts as a first press
        // again; two presses in a row then finish the screen.
        main.mBackPressHandler.backKeyPressedTime -= 2001;
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void findActivityNeedsTwoScreens() throws Exception {
        // launch(null) starts the app at IntroActivity, with the version server answering 1.0.3.
        runner.startServer("1.0.3", "N").launch(null);
        FBActivityStateManager manager = FBActivityStateManager.getInstance();
        assertTrue(manager.findActivity(IntroActivity.class.getSimpleName()));
        assertFalse(manager.findActivity(DetailActivity.class.getSimpleName()));
        runner.find(IntroActivity.class).finish();
        runner.step();
        // Once intro finishes and main is the only screen, main is not found, so a screen that is
        // alone does not count.
        assertFalse(manager.findActivity(MainActivity.class.getSimpleName()));
    }
}
