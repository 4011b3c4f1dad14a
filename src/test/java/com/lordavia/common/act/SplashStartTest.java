/*
 * Follows app start as a user would, on a landscape 640×360 dp screen. The launcher intent must
 * point at SplashActivity, which asks for permissions. answer() fakes the system's reply and
 * grants the permissions in the shadow application when the result is GRANTED. nextScreen()
 * advances the main looper in 200 ms steps until the splash starts its next activity. The three
 * tests cover a grant that leads to MainActivity with the keyboard shown, a denial whose dialog
 * sends the user to app settings and then goes on once the permissions are granted, and a
 * cancelled dialog that finishes the splash.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.R;
import com.lordavia.common.widget.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** From the launcher through the splash's permission request to the main screen's keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SplashStartTest {
    /**
     * Robolectric gives each test a fresh application, so permissions granted in one test do not
     * carry over to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<SplashActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest must make SplashActivity the launcher entry, and the splash is built with
        // this same intent.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Answers the splash's permission request as the user would, all with the same grant result. */
    private static void answer(Activity splash, int result) {
        // The splash must already have asked for permissions during setup, otherwise request is
        // null.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application first makes later permission checks agree with
            // the result delivered below.
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Taken off the started-activity queue so that nextScreen sees only the splash's own next
        // screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Delivers the reply straight to the splash, as the system would once its permission
        // screen closes.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits, as a user would, until the splash opens its next screen. */
    private static Intent nextScreen(Activity activity) throws InterruptedException {
        Intent next = null;
        // Up to 100 rounds of a 20 ms real sleep and 200 ms of looper time, which reaches starts
        // delayed by up to 20 s of simulated time; returns null if nothing started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void launcherOpensMainScreenOnKeyboard() throws Exception {
        SplashActivity splash = launch().get();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        Intent main = nextScreen(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash finishes once it has opened the main screen.
        assertTrue(splash.isFinishing());

        // Built from the exact intent the splash sent, so any extras it set reach the main screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // isShown requires the view and all its parents to be visible; stn92 is only required to
        // be attached.
        assertTrue(activity.findViewById(R.id.stn1).isShown());
        assertTrue(activity.findViewById(R.id.stn92).isAttachedToWindow());
        assertFalse(activity.findViewById(R.id.ctn1).isShown());
    }

    @Test
    public void deniedPermissionsDialogLeadsToSettingsThenGoesOn() throws Exception {
        ActivityController<SplashActivity> controller = launch();
        SplashActivity splash = controller.get();
        answer(splash, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A denial shows the app's PermissionDialog instead of opening the next screen.
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());

        dialog.findViewById(R.id.permission_confirm).performClick();
        // Confirming opens the system's app details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // granted in the settings screen, the user comes back
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Pausing and resuming stands for the return from settings; on resume the splash must hide
        // the dialog and open the main screen.
        controller.pause().resume();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void cancellingTheDeniedPermissionsDialogLeaves() {
        SplashActivity splash = launch().get();
        answer(splash, PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_cancel).performClick();
        // Cancelling finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
