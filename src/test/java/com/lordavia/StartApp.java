/*
 * Walks the app's screens on a Robolectric device set up as a 640 by 360 dp landscape phone, one
 * screen per loop pass. Each pass builds the activity from the current intent, answers its
 * permission request, settles the main looper, saves a picture, then takes the next intent that
 * screen starts. The walk ends when a screen starts nothing within the waiting time. Native
 * graphics mode makes draw produce real pixels for the PNGs.
 */
package com.lordavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not a test (surefire's default includes leave it out):
 * mvn -B test -Dtest=StartApp. Starts the manifest's launcher activity on a landscape phone,
 * grants each permission it asks for as a user tapping "Allow" would, follows every screen it
 * opens and saves a PNG of each one as target/screen-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity; the loop then does not run.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + type.getName());
            // setup runs create, start, post-create, resume and visible, so the screen is laid out
            // before it is drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowActivity screen = shadowOf(activity);
            // Only the last request is answered; if a screen asks twice during setup, its earlier
            // request is left pending.
            ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                // The request itself is recorded as a started activity. It is taken off here so
                // the wait below sees only screens the app starts.
                screen.getNextStartedActivity(); // the system's permission screen, answered above
            }
            shadowOf(Looper.getMainLooper()).idle();
            save(activity, new File("target/screen-" + n + "-" + type.getSimpleName() + ".png"));
            // Wait, as a user would, until the screen opens the next one (the splash does once its
            // sounds are loaded); the last screen opens none.
            intent = null;
            // Each pass sleeps 50 ms of real time for background threads and advances the looper
            // clock by 100 ms. At most 30 passes run, about 1.5 s real and 3 s of looper time, and
            // a finishing screen ends the wait early.
            for (int waited = 0; intent == null && waited < 30 && !activity.isFinishing(); waited++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = screen.getNextStartedActivity();
            }
            // A screen that finished may have started its successor in the same step, so the queue
            // is read once more.
            if (intent == null) intent = screen.getNextStartedActivity();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so a full-screen decor view gives a 640 by 360 image.
        // ARGB_8888 keeps alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
