/*
 * Drives the main screen in Robolectric and checks which samples key presses play. setUp loads the
 * sound engine singleton with sound type 3 before building MainActivity. A press goes through
 * Touch.key. The played sounds are read from the Robolectric shadow of the SoundPool that the
 * engine keeps in its private soundPool field. The test presses a key and checks that only the
 * slap sample for it was played, then picks another type in the sound-type dialog and checks that
 * the same key now plays the acoustic sample.
 */
package com.lordavia.bass.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.SoundPool;
import android.os.Looper;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.Touch;
import com.lordavia.bass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Keys pressed on the main screen play their own samples, of the sound type chosen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSoundTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SoundManager.getInstance().load(app, 3); // as SplashActivity does for the default type
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ShadowSoundPool pool() {
        // The pool is read again on each call because switching sound types gives the engine a
        // different SoundPool object, which the wait loop below checks for; a cached shadow would
        // still point at the old pool.
        return shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
    }

    private void press(int n) {
        Touch.key(activity, n);
    }

    @Test
    public void keyPlaysItsSampleAndSoundTypeDialogSwitchesSamples() throws Exception {
        press(30);
        assertTrue(pool().wasResourcePlayed(R.raw.slap_30));
        // playedSounds is a private list inside ShadowSoundPool, read by reflection; a size of
        // exactly one shows that this press played one sample and nothing else was played after
        // load.
        assertEquals(1, ReflectionHelpers.<java.util.List<?>>getField(pool(), "playedSounds").size());

        // Kept so the wait loop can tell when the engine has replaced its pool.
        SoundPool before = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        activity.findViewById(R.id.changed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll01).performClick(); // acoustic
        // Waits up to 500 × 10 ms = 5 s until the engine reports it is loaded and its soundPool
        // field holds a different object; the loop only sleeps, so if time runs out it falls
        // through and the assertions below report the failure.
        for (int i = 0; i < 500 && (!SoundManager.getInstance().isLoaded()
                || before == ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool")); i++) {
            Thread.sleep(10);
        }
        // Runs anything the switch posted to the main looper before the next press.
        shadowOf(Looper.getMainLooper()).idle();

        press(30);
        assertTrue(pool().wasResourcePlayed(R.raw.acoustic_30));
        // The new pool has its own played list, so slap_30 missing from it shows that the key no
        // longer plays the old sample set.
        assertFalse(pool().wasResourcePlayed(R.raw.slap_30));
    }
}
