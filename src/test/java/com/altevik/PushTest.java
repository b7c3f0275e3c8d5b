/*
 * Drives pushes end to end under Robolectric. Each push is a fake FCM data message, built as a
 * Bundle and handed straight to the messaging service. The tests then check what the app does with
 * it: a dialog when a screen is in front, a notification otherwise, a row in the push database,
 * and a page load or javascript call in the main web view. One AppRunner per test launches
 * screens, steps the looper, clicks dialog buttons and is closed in tearDown. The push list shows
 * rows newest first, while stored() reads them oldest first, so later asserts depend on the order
 * of pushes.
 */
package com.altevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altevik.application.FBApplication;
import com.altevik.core.fcm.FBFirebaseMessagingService;
import com.altevik.core.util.FBUtil;
import com.altevik.db.adapter.PushListAdapter;
import com.altevik.db.view.RoomDatabaseActivity;
import com.altevik.module.dbmanager.DatabaseManager;
import com.altevik.module.global.PreferenceManager;
import com.altevik.view.DetailActivity;
import com.altevik.view.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Pushes received as FCM would give them, stored, listed and opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a new PushTest for each test method, so every test gets its own runner and
     * service; tearDown closes the runner.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * The real messaging service, built through Robolectric's service controller so that onCreate
     * has run before any message is delivered.
     */
    private final FBFirebaseMessagingService service = Robolectric.buildService(FBFirebaseMessagingService.class).create().get();

    @After
    public void tearDown() {
        runner.close();
    }

    /**
     * Puts every field in as a string, as FCM data messages carry them, so iconType is a number in
     * text or null. The runner then steps so that work the service posted can run before the
     * caller asserts.
     */
    private void push(String title, String text, String openURL, String iconType) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("title", title);
        bundle.putString("text", text);
        bundle.putString("openURL", openURL);
        bundle.putString("iconType", iconType);
        service.onMessageReceived(new RemoteMessage(bundle));
        runner.step();
    }

    /** What the database holds, once the pending inserts have run. */
    private List<String> stored() throws Exception {
        return DatabaseManager.getInstance().mExecutor.submit(() -> {
            List<String> rows = new ArrayList<>();
            // try-with-resources closes the cursor even if a column read throws.
            try (android.database.Cursor c = DatabaseManager.getInstance().mDatabase.query("SELECT title, link, iconType FROM PushData ORDER BY id", null)) {
                while (c.moveToNext()) {
                    rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2));
                }
            }
            return rows;
        }).get();
    }

    /**
     * Robolectric's shadow records the last string given to loadUrl, javascript: calls included,
     * which is how the tests see what the page was told.
     */
    private String lastUrl(MainActivity main) {
        return shadowOf(main.getWebView()).getLastLoadedUrl();
    }

    /**
     * Opens the list through the same bridge call the page uses, takes the new top screen as the
     * list, and waits for the given number of rows.
     */
    private RoomDatabaseActivity openList(MainActivity main, int items) throws Exception {
        main.getWebView().getJsManager().pushListClick();
        runner.step();
        RoomDatabaseActivity list = (RoomDatabaseActivity) runner.top();
        showList(list, items);
        return list;
    }

    /**
     * Waits until the adapter holds exactly items rows, then measures and lays out the recycler at
     * a fixed 1080x1920 so that it binds view holders. Without a layout,
     * findViewHolderForAdapterPosition would find no holder for any row.
     */
    private void showList(RoomDatabaseActivity list, int items) throws Exception {
        runner.waitFor(() -> list.mAdapter.getItemCount() == items);
        RecyclerView rv = list.mRecyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    @Test
    public void foregroundPushShowsDialogOverListAndOkOpensUrlInMain() throws Exception {
        MainActivity main = runner.launchMain();
        // The list is empty here and stays on top, so the dialog below must appear over it rather
        // than over MainActivity.
        openList(main, 0);
        push("Sale", "Half price today", "/event/1", "0");

        assertEquals("Half price today", AppRunner.message());
        assertTrue(runner.top() instanceof RoomDatabaseActivity);
        // OK brings MainActivity forward. The relative link is then loaded with the web_host
        // string in front of it, but only after the clock moves one second.
        runner.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runner.top() instanceof MainActivity);
        runner.advance(1000);
        assertEquals(main.getString(R.string.web_host) + "/event/1", lastUrl(main));
        // The stored link is already absolute, so "/event/1" was resolved against the host before
        // the insert.
        assertEquals("[Sale|https://altevik.example/event/1|0]", stored().toString());
    }

    @Test
    public void foregroundPushCloseDismissesAndPageHearsUnread() throws Exception {
        MainActivity main = runner.launchMain();
        push("Order", "Shipped", "https://altevik.example/order", "1");
        // The page is told there is an unread push as soon as the push arrives, before any button
        // is pressed.
        assertEquals("javascript:setPushReadStatus('N');", lastUrl(main));
        runner.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!AppRunner.dialog().isShowing());
        runner.advance(1000);
        // Close loads nothing new; the last call the page saw is still the unread status.
        assertEquals("javascript:setPushReadStatus('N');", lastUrl(main));
    }

    @Test
    public void backgroundPushPostsNotificationWhoseIntentOpensUrl() throws Exception {
        // No screen is launched, so the push becomes a notification on the push channel, with the
        // message text and the resolved URL as intent extras.
        push("Coupon", "A coupon for you", "/coupon/3", "3");
        NotificationManager nm = (NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(runner.app.getString(R.string.push_channel_id), notification.getChannelId());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("A coupon for you", intent.getStringExtra("content"));
        assertEquals("https://altevik.example/coupon/3", intent.getStringExtra("openURL"));
        assertEquals("[Coupon|https://altevik.example/coupon/3|3]", stored().toString());
        // A later push gets its own notification, and the earlier one keeps its own URL.
        Thread.sleep(5);
        push("Order", "Shipped", "https://altevik.example/mypage/orders/NB-7780", "1");
        // Each push posts its own notification, so the count is two.
        assertEquals(2, shadowOf(nm).size());

        // The version server must be up before the intent starts the app. It answers 1.0.3 with
        // necessary "N", so no forced update stops the start.
        runner.startServer("1.0.3", "N");
        // Sends the first notification's pending intent after the second was posted; the coupon
        // URL still arriving proves its extras were not replaced.
        notification.contentIntent.send();
        runner.step();
        MainActivity main = runner.find(MainActivity.class);
        runner.advance(1000);
        assertEquals("https://altevik.example/coupon/3", lastUrl(main));
    }

    @Test
    public void pushAfterHomePostsNotificationAndBackInAppShowsDialog() throws Exception {
        runner.launchMain();
        // Home: the screen is paused and stopped, and Android tells the app its UI is hidden.
        runner.stack.get(0).pause().stop();
        runner.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Keeps the current dialog so the assertSame below can show that the background push
        // opened none.
        Dialog before = AppRunner.dialog();
        push("Sale", "Half price today", "/event/1", "0");
        NotificationManager nm = (NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(runner.app.getString(R.string.push_channel_id), shadowOf(nm).getAllNotifications().get(0).getChannelId());
        assertSame(before, AppRunner.dialog());

        // Back in the app, the next push shows a dialog and posts no notification, so the count
        // stays at one.
        runner.stack.get(0).restart().resume();
        push("Order", "Shipped", "/order", "1");
        assertEquals("Shipped", AppRunner.message());
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void newTokenRegistersOnlyAfterFirstVisit() throws Exception {
        runner.startServer("1.0.3", "N");
        String deviceId = FBUtil.getDeviceUUID();
        // first_visit has not been cleared yet, so a new token must not be sent.
        service.onNewToken("new-token");
        runner.step();
        // Steps, waits and steps again so that a background request, if one were made, would reach
        // the server before the null check.
        Thread.sleep(300);
        runner.step();
        assertNull(runner.server.getRegistration(deviceId));

        PreferenceManager.getInstance().putBoolean("first_visit", false);
        service.onNewToken("new-token");
        runner.waitFor(() -> runner.server.getRegistration(deviceId) != null);
        // The pushKey sent is the token FirebaseInstanceId holds, not the string passed to
        // onNewToken.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), runner.server.getRegistration(deviceId).get("pushKey"));
    }

    @Test
    public void openUrlRoutingAndDeepLinks() throws Exception {
        MainActivity main = runner.launchMain();
        // A URL on the app's host that is not a goods detail path loads in the main web view.
        main.onNewIntent(new Intent().putExtra("openURL", "https://altevik.example/goodsView?no=1"));
        runner.advance(1000);
        assertEquals("https://altevik.example/goodsView?no=1", lastUrl(main));

        // Another host is ignored: the last URL is still the one before.
        main.onNewIntent(new Intent().putExtra("openURL", "https://evil.example/goodsView"));
        runner.advance(1000);
        assertEquals("https://altevik.example/goodsView?no=1", lastUrl(main));

        // A goodsView path with an id opens DetailActivity instead of loading in the main web
        // view.
        main.onNewIntent(new Intent().putExtra("openURL", "https://altevik.example/goodsView/12"));
        runner.advance(1000);
        DetailActivity detail = (DetailActivity) runner.top();
        assertEquals("https://altevik.example/goodsView/12", shadowOf(detail.getWebView()).getLastLoadedUrl());
        detail.finish();
        runner.step();

        // A goods_view.php link on the shop subdomain also opens DetailActivity.
        main.onNewIntent(new Intent().putExtra("openURL", "https://shop.altevik.example/shop/goods_view.php?goodsNo=7"));
        runner.advance(1000);
        assertTrue(runner.top() instanceof DetailActivity);
        runner.top().finish();
        runner.step();

        // A deep link's url parameter loads in MainActivity.
        runner.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("altevik://open?url=https://altevik.example/event")));
        runner.advance(1000);
        assertEquals("https://altevik.example/event", lastUrl(runner.find(MainActivity.class)));
        runner.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("altevik://open?url=https%3A%2F%2Faltevik.example%2Fshop%2Fgoods_view.php%3FgoodsNo%3D1001")));
        runner.advance(1000);
        assertEquals("https://altevik.example/shop/goods_view.php?goodsNo=1001", lastUrl(runner.find(MainActivity.class)));
        // The parameter is decoded exactly once: "%2B" becomes "+" and stays "+", and "%2520"
        // becomes "%20" and is left encoded.
        runner.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("altevik://open?url=https%3A%2F%2Faltevik.example%2Fsearch%3Fq%3Dc%2B%2B%2520")));
        runner.advance(1000);
        assertEquals("https://altevik.example/search?q=c++%20", lastUrl(runner.find(MainActivity.class)));
        // A deep link to another host falls back to the bare host.
        runner.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("altevik://open?url=https://evil.example/event")));
        runner.advance(1000);
        assertEquals("https://altevik.example", lastUrl(runner.find(MainActivity.class)));
    }

    @Test
    public void pushListTapLoadsLinkAndPageHearsRead() throws Exception {
        MainActivity main = runner.launchMain();
        push("Inquiry", "We answered", "https://altevik.example/inquiry/5", "2");
        RoomDatabaseActivity list = openList(main, 1);
        // Opening the list marks pushes as read in preferences.
        assertTrue(PreferenceManager.getInstance().getBoolean("push_read", false));

        list.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row finishes the list, and destroying it brings MainActivity back with the
        // row's link loaded.
        runner.destroyFinished();
        assertEquals("https://altevik.example/inquiry/5", lastUrl(main));
        runner.step();
        // One step later the page is told the pushes are read.
        assertEquals("javascript:setPushReadStatus('Y');", lastUrl(main));
    }

    @Test
    public void pushListLabelsByIconTypeAndNoLinkToast() throws Exception {
        MainActivity main = runner.launchMain();
        // The flag is cleared while MainActivity is still up, so the five pushes below are handled
        // as in the background test.
        FBApplication.isForeground = false;
        push("Notice", "x", "https://altevik.example/x", null);
        push("Promo", "p", "https://altevik.example/p", "0");
        push("Order", "o", "https://altevik.example/o", String.valueOf(R.drawable.orderstatus));
        push("Inquiry", "i", "https://altevik.example/i", "2");
        push("Coupon", "c", "https://altevik.example/c", String.valueOf(R.drawable.coupon));
        // A row inserted straight into the database with no link and iconType 1.
        DatabaseManager.getInstance().insertData("Nolink", "n", null, 1);
        RoomDatabaseActivity list = openList(main, 6);

        // Expected values by row, newest first. Row 0 is the no-link row (type 1), row 1 is Coupon
        // (R.drawable.coupon), row 2 is Inquiry (2), row 3 is Order (R.drawable.orderstatus) and
        // row 4 is Promo (0). So a small code and a drawable id map to the same label.
        String[] labels = {main.getString(R.string.orderstatus), main.getString(R.string.coupon), main.getString(R.string.myinquiry),
                main.getString(R.string.orderstatus), main.getString(R.string.promo)};
        int[] colors = {R.color.color_0077fa, R.color.color_8309ff, R.color.color_15ae05, R.color.color_0077fa, R.color.color_ff007d};
        int[] backgrounds = {R.drawable.order_rectangle, R.drawable.coupon_rectangle, R.drawable.inquiry_rectangle,
                R.drawable.order_rectangle, R.drawable.promotion_rectangle};
        for (int i = 0; i < 5; i++) {
            PushListAdapter.PushDataViewHolder holder = (PushListAdapter.PushDataViewHolder) list.mRecyclerView.findViewHolderForAdapterPosition(i);
            assertEquals(labels[i], holder.pushIcon.getText().toString());
            assertEquals(main.getColor(colors[i]), holder.pushIcon.getCurrentTextColor());
            assertEquals(backgrounds[i], shadowOf(holder.pushIcon.getBackground()).getCreatedFromResId());
            // Only row 4, the promo, shows its title.
            assertEquals(i == 4 ? View.VISIBLE : View.GONE, holder.title.getVisibility());
        }
        // Row 5 is the Notice push with a null type, which gets an empty label.
        assertEquals("", ((PushListAdapter.PushDataViewHolder) list.mRecyclerView.findViewHolderForAdapterPosition(5)).pushIcon.getText().toString());
        // Row 0 holds the no-link row's text "n", which confirms newest-first order.
        assertEquals("n", ((TextView) list.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content)).getText().toString());
        // A newer push comes in above the rows while the list is open.
        push("Sale", "s", "https://altevik.example/s", "0");
        // With seven rows the new Sale row is at 0, so the no-link row moves to 1.
        showList(list, 7);
        list.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A row with no link shows a toast and leaves the list open.
        assertEquals("link not found", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.top() instanceof RoomDatabaseActivity);
    }
}
