/*
 * Exercises PermissionManager and SNSLoginManager from a running MainActivity reached through
 * AppRunner.launchMain, recording each listener call as a word in heard so that order and count
 * can be asserted. Permission answers go through AndPermission's own screen, which AppRunner
 * answers as a user would. Google sign-in results are delivered straight to MainActivity carrying
 * hand-built ID tokens.
 */
package com.altevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.altevik.module.permission.OnPermissionListener;
import com.altevik.module.permission.PermissionManager;
import com.altevik.module.sns.OnSNSManagerListener;
import com.altevik.module.sns.SNSLoginManager;
import com.altevik.view.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** PermissionManager and SNSLoginManager as a caller on a screen of the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * WRITE is whatever the STORAGE type requests, so these tests follow that type's permission.
     */
    private static final String WRITE = PermissionManager.PermissionType.STORAGE.getPermission();

    private final AppRunner runner = new AppRunner();
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        runner.close();
    }

    private final OnPermissionListener permissionListener = new OnPermissionListener() {
        @Override
        public void onPermissionGranted() {
            heard.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            heard.add("denied");
        }
    };

    @Test
    public void grantedPermissionsNeedEachDeclaredAndGranted() {
        // getGrantedPermissions is true only when every given permission passes. CAMERA is granted
        // here yet reported false below, so a grant alone is not enough.
        runner.grant(READ, Manifest.permission.CAMERA);
        assertTrue(PermissionManager.getGrantedPermissions(runner.app, READ));
        assertFalse(PermissionManager.getGrantedPermissions(runner.app, WRITE));
        assertFalse(PermissionManager.getGrantedPermissions(runner.app, Manifest.permission.CAMERA));
        // A single failing entry makes the whole array false, as READ with WRITE shows until WRITE
        // is granted.
        assertFalse(PermissionManager.getGrantedPermissions(runner.app, new String[]{READ, WRITE}));
        assertFalse(PermissionManager.getGrantedPermissions(runner.app, new String[]{READ, Manifest.permission.CAMERA}));
        runner.grant(WRITE);
        assertTrue(PermissionManager.getGrantedPermissions(runner.app, new String[]{READ, WRITE}));
    }

    @Test
    public void showPermissionGrantedTellsListener() throws Exception {
        MainActivity main = runner.launchMain();
        PermissionManager.showPermission(main, new String[]{READ, WRITE}, permissionListener, PermissionManager.PermissionType.STORAGE);
        // The grant is recorded before the results reach AndPermission's screen, which then tells
        // the listener granted, once.
        runner.answerPermissions(true);
        runner.waitFor(() -> !heard.isEmpty());
        assertEquals("[granted]", heard.toString());
    }

    @Test
    public void showPermissionDeniedForGoodOffersSettings() throws Exception {
        MainActivity main = runner.launchMain();
        PermissionManager.showPermission(main, WRITE, permissionListener, PermissionManager.PermissionType.STORAGE);
        runner.answerPermissions(false);
        // The listener call and the settings dialog are waited for together, since either may come
        // first.
        runner.waitFor(() -> !heard.isEmpty() && AppRunner.dialog() != null && AppRunner.dialog().isShowing());
        assertEquals("[denied]", heard.toString());
        assertEquals(main.getString(R.string.permission_storage_setting_message), AppRunner.message());
        assertEquals(main.getString(R.string.cancel), AppRunner.button(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the app's details page in Settings, an intent for another app,
        // so it is the last entry in outside, with a package: URI.
        runner.click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = runner.outside.get(runner.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.altevik", settings.getDataString());
    }

    @Test
    public void noticeDialogOkRunsListener() throws Exception {
        MainActivity main = runner.launchMain();
        PermissionManager.showPermissionNotiDialog(main, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                heard.add("ok");
            }
        }, PermissionManager.PermissionType.STORAGE);
        // step lets the dialog show before its title is read.
        runner.step();
        assertEquals(main.getString(R.string.permission_storage_title), shadowOf((AlertDialog) AppRunner.dialog()).getTitle().toString());
        runner.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[ok]", heard.toString());
    }

    private Intent signIn(MainActivity main) {
        // The listener's onSuccess gets the profile, whose string form has to parse as JSON, and
        // onFailler gets each failure.
        SNSLoginManager.getInstance().init(main, new OnSNSManagerListener() {
            @Override
            public void onSuccess(Object object) {
                heard.add(String.valueOf(object));
            }

            @Override
            public void onFailler() {
                heard.add("failed");
            }
        });
        Intent intent = SNSLoginManager.getInstance().getGoogleIntent();
        // The sign-in intent resolves outside the app, so the runner keeps it in outside and
        // MainActivity stays on top to receive the result for code 3.
        main.startActivityForResult(intent, 3);
        runner.step();
        return intent;
    }

    /**
     * Builds a token in JWT shape: a header and the given claims in Base64url without padding,
     * joined by dots to a literal signature part.
     */
    private static String jwt(String claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".signature";
    }

    @Test
    public void googleSignInGivesProfile() throws Exception {
        MainActivity main = runner.launchMain();
        Intent intent = signIn(main);
        // The sign-in request carries default_web_client_id as its server client id.
        assertEquals(main.getString(R.string.default_web_client_id), runner.outside.get(0).getStringExtra("serverClientId"));

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, jwt("{\"email\":\"kim@altevik.example\",\"name\":\"Kim\"}")));
        runner.step();
        // The token's email and name claims reach the listener as the profile's fields.
        JSONObject profile = new JSONObject(heard.get(0));
        assertEquals("kim@altevik.example", profile.getString("email"));
        assertEquals("Kim", profile.getString("name"));
    }

    @Test
    public void googleSignInFailures() throws Exception {
        MainActivity main = runner.launchMain();
        Intent intent = signIn(main);
        // A cancel and an OK with no token each give one failure, in order.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent());
        runner.step();
        assertEquals("[failed, failed]", heard.toString());

        // A token that is not in JWT shape also ends in a failure call rather than an exception.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "not-a-jwt"));
        runner.step();
        assertEquals("[failed, failed, failed]", heard.toString());
    }
}
