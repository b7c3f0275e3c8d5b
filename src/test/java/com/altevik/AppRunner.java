package com.altevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.altevik.application.FBApplication;
import com.altevik.module.dbmanager.DatabaseManager;
import com.altevik.module.global.PreferenceManager;
import com.altevik.module.sns.SNSLoginManager;
import com.altevik.view.BaseWebActivity;
import com.altevik.view.IntroActivity;
import com.altevik.view.MainActivity;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appapi.AppApiServer;

/**
 * Test helper that plays Android's part for the app under Robolectric: starts the manifest's
 * launcher activity, launches each activity of the app that a screen starts (over the one below,
 * or into the top one's onNewIntent for FLAG_ACTIVITY_SINGLE_TOP), destroys finished ones and
 * hands their results back, and keeps intents for other apps in {@link #outside}.
 */
public class AppRunner {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    private final List<Object[]> callers = new ArrayList<>();

    public AppRunner() {
        // A device has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60");
        // The app's static state outlives a test in Robolectric, unlike a process.
        IntroActivity.isShowDialog = false;
        IntroActivity.isNecessary = false;
        FBApplication.isForeground = false;
        DatabaseManager.mInstance = null;
        SNSLoginManager.mSNSLoginManager = null;
        // As on a device, external storage is mounted and holds the public folders (DCIM, Pictures).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // As on a device, the app may not change system settings until the user allows it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Android binds AndPermission's own service, which the manifest declares, for its requests.
        Intent bridge = new Intent(AndPermission.bridgeAction(app, null)).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bridge, new ComponentName(app, BridgeService.class),
                Robolectric.setupService(BridgeService.class).onBind(bridge));
    }

    public AppApiServer server;

    /** Starts the app-API replacement on the port that api_host names. */
    public AppRunner startServer(String version, String necessary) throws Exception {
        server = new AppApiServer(version, necessary).start(Uri.parse(app.getString(R.string.api_host)).getPort());
        return this;
    }

    public void close() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the manifest's launcher activity, or the given intent as Android would resolve it. */
    public AppRunner launch(Intent intent) {
        start(intent == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) : intent, -1);
        step();
        return this;
    }

    /** A returning visit, up to date: MainActivity alone once the intro has closed. */
    public MainActivity launchMain() throws Exception {
        PreferenceManager.getInstance().putBoolean("first_visit", false);
        startServer("1.0.3", "N").launch(null);
        IntroActivity intro = find(IntroActivity.class);
        waitFor(() -> intro.mHandler != null);
        advance(3000);
        waitFor(() -> find(IntroActivity.class) == null);
        return (MainActivity) top();
    }

    /** The dialog shown last, its button pressed, or its message. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static Button button(int which) {
        Dialog dialog = dialog();
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
    }

    public static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Grants runtime permissions, as Android records them for checks and in the package info. */
    public void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (java.util.Arrays.asList(permissions).contains(info.requestedPermissions[i])) {
                info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
            }
        }
    }

    /** Answers the permission request that AndPermission's screen shows, as the user would. */
    public void answerPermissions(boolean grant) throws InterruptedException {
        waitFor(() -> top() instanceof BridgeActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            grant(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        step();
    }

    public void click(int which) {
        button(which).performClick();
        step();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).get())) {
                return (T) stack.get(i).get();
            }
        }
        return null;
    }

    /** Runs what is due on the main looper and joins the screens until nothing changes. */
    public void step() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = destroyFinished() | startPending();
        }
    }

    /** Moves the clock on, as the app's timers see it. */
    public void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        step();
    }

    /** Waits in real time (network, background threads) until the condition holds. */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private boolean startPending() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        if (stack.isEmpty()) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(0, new ShadowActivity.IntentForResult(intent, -1, null));
            }
        } else {
            ShadowActivity shadow = shadowOf(top());
            ShadowActivity.IntentForResult next;
            while ((next = shadow.getNextStartedActivityForResult()) != null) {
                started.add(0, next);
            }
            shadowOf(app).clearNextStartedActivities();
        }
        for (ShadowActivity.IntentForResult next : started) {
            start(next.intent, next.requestCode);
        }
        return !started.isEmpty();
    }

    private void start(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (intent.getComponent() == null && (info == null || !app.getPackageName().equals(info.activityInfo.packageName))) {
            outside.add(intent);
            return;
        }
        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        Activity top = top();
        if (top != null && top.getClass().getName().equals(className)
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            stack.get(stack.size() - 1).newIntent(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(className).asSubclass(Activity.class);
            // The caller is taken to be the top web screen (the intro may lie over MainActivity).
            Activity caller = null;
            for (ActivityController<? extends Activity> c : stack) {
                if (!c.get().isFinishing() && (c.get() instanceof BaseWebActivity || !(caller instanceof BaseWebActivity))) {
                    caller = c.get();
                }
            }
            if (top != null && !top.isFinishing()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            callers.add(new Object[]{caller, requestCode});
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys finished screens and hands their results back, without running what that posts. */
    public boolean destroyFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            ActivityController<? extends Activity> controller = stack.remove(i);
            Object[] caller = callers.remove(i);
            controller.pause().stop().destroy();
            if (caller[0] != null && (int) caller[1] >= 0 && !((Activity) caller[0]).isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf((Activity) caller[0]).callOnActivityResult((int) caller[1], shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).resume();
            }
            changed = true;
        }
        return changed;
    }
}
