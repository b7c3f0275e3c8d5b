/*
 * Runs the app from its launcher start through AppRunner while the app-API replacement gives the
 * store version and whether the update is forced, then checks where the intro leads. Each test
 * builds a new runner, which resets the static intro flags, and tearDown stops the server. advance
 * moves the main looper's clock for the intro's timers, and waitFor covers replies that arrive in
 * real time.
 */
package com.altevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import com.altevik.core.util.FBUtil;
import com.altevik.module.global.PreferenceManager;
import com.altevik.view.IntroActivity;
import com.altevik.view.MainActivity;
import com.altevik.view.PermissionActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The intro gate, first-visit consent and the returning visit, from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class IntroGateTest {

    private final AppRunner runner = new AppRunner();

    @After
    public void tearDown() {
        runner.close();
    }

    /** Launches and waits until the version check has been answered (or has failed). */
    private IntroActivity launch() throws Exception {
        runner.launch(null);
        IntroActivity intro = runner.find(IntroActivity.class);
        // The wait ends once the intro has its handler (the gate was passed) or a dialog is up (an
        // update offer or no network).
        runner.waitFor(() -> intro.mHandler != null || AppRunner.dialog() != null);
        return intro;
    }

    private PermissionActivity launchToPermission() throws Exception {
        runner.startServer("1.0.3", "N");
        launch();
        // On a first visit the intro holds for 1500 ms; the next test shows that 1400 is not yet
        // enough.
        runner.advance(1500);
        return (PermissionActivity) runner.top();
    }

    @Test
    public void upToDateFirstVisitOpensConsentAfterHold() throws Exception {
        runner.startServer("1.0.3", "N");
        launch();
        // At 1400 ms the intro is still on top. The extra 100 ms reaches the 1500 ms hold, and
        // after that the intro is gone from the stack, not only covered.
        runner.advance(1400);
        assertTrue(runner.top() instanceof IntroActivity);
        runner.advance(100);
        assertTrue(runner.top() instanceof PermissionActivity);
        assertNull(runner.find(IntroActivity.class));
    }

    @Test
    public void optionalUpdateCloseGoesOn() throws Exception {
        // 1.0.10 against the current 1.0.3 has to count as newer, so the parts compare as numbers;
        // compared as text, "1.0.10" would sort before "1.0.3".
        runner.startServer("1.0.10", "N");
        launch();
        assertEquals(runner.app.getString(R.string.new_ver), AppRunner.message());
        assertEquals(runner.app.getString(R.string.update), AppRunner.button(DialogInterface.BUTTON_POSITIVE).getText().toString());
        runner.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(IntroActivity.isShowDialog);
        runner.advance(1500);
        assertTrue(runner.top() instanceof PermissionActivity);
    }

    @Test
    public void optionalUpdateUpdateOpensStoreAndCloses() throws Exception {
        runner.startServer("1.1.0", "N");
        launch();
        runner.click(DialogInterface.BUTTON_POSITIVE);
        // The store link targets another app, so the runner keeps it in outside; the intro
        // finishes as well, leaving no screen.
        assertEquals("market://details?id=com.altevik", runner.outside.get(0).getDataString());
        assertTrue(runner.stack.isEmpty());
    }

    @Test
    public void forcedUpdateOffersUpdateOnly() throws Exception {
        runner.startServer("2.0.0", "Y");
        launch();
        assertTrue(IntroActivity.isNecessary);
        // A forced update hides the close button, so the store is the only way on.
        assertTrue(AppRunner.button(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        runner.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.altevik", runner.outside.get(0).getDataString());
        assertTrue(runner.stack.isEmpty());
    }

    @Test
    public void failedVersionCheckGoesOnAsUpToDate() throws Exception {
        // With no server started, the version request fails, yet the intro still gets its handler
        // and goes on as if the app were up to date.
        IntroActivity intro = launch();
        assertTrue(intro.mHandler != null);
        runner.advance(1500);
        assertTrue(runner.top() instanceof PermissionActivity);
    }

    @Test
    public void noNetworkDialogClosesApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals(runner.app.getString(R.string.networks_error_txt), AppRunner.message());
        runner.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runner.stack.isEmpty());
    }

    @Test
    public void rootedDeviceStopsAtIntro() throws Exception {
        ShadowBuild.setTags("release-keys,test-keys");
        runner.startServer("1.0.3", "N").launch(null);
        assertEquals(runner.app.getString(R.string.rooting_error_txt), ShadowToast.getTextOfLatestToast());
        // Even after a real pause and 5000 ms of looper time, the intro stays on top with no
        // handler, so the gate was never passed.
        Thread.sleep(300);
        runner.advance(5000);
        assertTrue(runner.top() instanceof IntroActivity);
        assertNull(((IntroActivity) runner.top()).mHandler);
    }

    @Test
    public void consentAgreeIsRegisteredAndToldWithDate() throws Exception {
        PermissionActivity permission = launchToPermission();
        // OK on the consent page opens a dialog, and either of its buttons registers the choice
        // with the server; the positive one means agreement.
        permission.findViewById(R.id.permission_button_ok).performClick();
        runner.click(DialogInterface.BUTTON_POSITIVE);
        assertNull(runner.find(PermissionActivity.class));
        // first_visit turns false only after registration succeeds, as the failure test confirms,
        // so this waits for the server's reply.
        runner.waitFor(() -> !PreferenceManager.getInstance().getBoolean("first_visit", true));

        // The server stores the registration under the device UUID; isAllowed "1" records the
        // agreement and pushKey the current FCM token.
        Map<String, String> registration = runner.server.getRegistration(FBUtil.getDeviceUUID());
        assertEquals("1", registration.get("isAllowed"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registration.get("pushKey"));
        assertTrue(PreferenceManager.getInstance().getBoolean("push_enable", false));
        assertEquals(runner.app.getString(R.string.permission_check, FBUtil.getCurrentDateForToast(), runner.app.getString(R.string.agree)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentFailureKeepsFirstVisit() throws Exception {
        PermissionActivity permission = launchToPermission();
        // With the server stopped, registration fails, the error toast shows and first_visit stays
        // true. Clearing runner.server keeps tearDown from stopping the server a second time.
        runner.server.stop();
        permission.findViewById(R.id.permission_button_ok).performClick();
        runner.click(DialogInterface.BUTTON_NEGATIVE);
        String error = runner.app.getString(R.string.set_pushservice_error);
        runner.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PreferenceManager.getInstance().getBoolean("first_visit", false));
        runner.server = null;
    }

    @Test
    public void backOnConsentClosesApp() throws Exception {
        PermissionActivity permission = launchToPermission();
        // Back on the consent page closes the app, because the intro has already left the stack.
        permission.onBackPressed();
        runner.step();
        assertTrue(runner.stack.isEmpty());
    }

    @Test
    public void returningVisitClosesIntroAfterMainPage() throws Exception {
        PreferenceManager.getInstance().putBoolean("first_visit", false);
        runner.startServer("1.0.3", "N");
        launch();
        // A returning visit skips consent and holds the intro for 3000 ms over MainActivity, so at
        // 2900 ms the intro is still on top.
        runner.advance(2900);
        assertTrue(runner.top() instanceof IntroActivity);
        runner.advance(100);
        runner.waitFor(() -> runner.find(IntroActivity.class) == null);
        assertTrue(runner.top() instanceof MainActivity);
    }
}
