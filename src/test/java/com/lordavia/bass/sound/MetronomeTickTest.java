/*
 * Checks the metronome's click pattern on both screens that host it, at 300 bpm, which is written
 * to the default preferences before any activity is built. ticks() clicks a toggle to start,
 * sleeps about 1.1 s of real time, idles the main looper and clicks again to stop. It then reads
 * the controller's private soundPool and clickHigh fields and turns each played sound into H or L.
 * The main-screen test sets a three-beat measure through a preference and the metronome-screen
 * test sets it with a button; both require the click string to be a prefix of HLLHLLHLL.
 */
package com.lordavia.bass.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.Metronome;
import com.lordavia.bass.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The metronome ticks at the bpm, the high click on beat one of the measure. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeTickTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 300 bpm is a 200 ms beat, which the click-count check in ticks() depends on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("default_bpm", 300).commit();
        SoundManager.getInstance().load(app, 3);
    }

    /** Runs the metronome for about a second between two clicks; returns its clicks, H high and L low. */
    private String ticks(Activity activity, int toggle, ImageButton icon) throws Exception {
        // On both screens the controller is the activity's metronome field, and the clicks are
        // read from that controller's own pool.
        Object controller = ReflectionHelpers.getField(activity, "metronome");
        activity.findViewById(toggle).performClick();
        // The click count is checked against the measured time from start to stop, not the fixed
        // sleep, because idling and the clicks themselves add time.
        long start = System.currentTimeMillis();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        if (icon != null) assertNotEquals(R.drawable.metronome, icon(icon)); // blinking: left / pressed
        activity.findViewById(toggle).performClick();
        if (icon != null) assertEquals(R.drawable.metronome, icon(icon));
        long ms = System.currentTimeMillis() - start;
        SoundPool pool = ReflectionHelpers.getField(controller, "soundPool");
        int high = ReflectionHelpers.getField(controller, "clickHigh");
        StringBuilder clicks = new StringBuilder();
        for (ShadowSoundPool.Playback p : ReflectionHelpers.<List<ShadowSoundPool.Playback>>getField(shadowOf(pool), "playedSounds")) {
            // Matching is by sound id: clickHigh holds the id of the high click, so every other id
            // counts as low.
            clicks.append(p.soundId == high ? 'H' : 'L');
        }
        // Expects ms / 200 + 1 clicks, because the first click comes on start, give or take one;
        // for example, 1150 ms gives 5 + 1 = 6, so 5 to 7 clicks pass, and the click string is the
        // failure message.
        assertEquals(clicks.toString(), ms / 200 + 1, clicks.length(), 1); // 300 bpm: one click every 200 ms
        return clicks.toString();
    }

    private int icon(ImageButton button) {
        // getCreatedFromResId gives the resource id the drawable came from, so icons are compared
        // as drawable resource ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenMetronomeTicksInTheDefaultMeasureAndBlinksItsIcon() throws Exception {
        // The main screen is expected to tick in the measure stored here, which is written before
        // the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("default_measure", 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String clicks = ticks(activity, R.id.metronome, (ImageButton) activity.findViewById(R.id.metronome));
        // startsWith accepts up to nine clicks, as long as the high click falls on the first beat
        // and on every third beat after it.
        assertTrue(clicks, "HLLHLLHLL".startsWith(clicks));
    }

    @Test
    public void metronomeScreenTicksInTheChosenMeasure() throws Exception {
        Metronome activity = Robolectric.buildActivity(Metronome.class).setup().get();
        // Here the measure comes from the screen's own button; no icon is passed, so ticks() skips
        // the icon checks.
        activity.findViewById(R.id.measure3).performClick();
        String clicks = ticks(activity, R.id.btnPlayStop, null);
        assertTrue(clicks, "HLLHLLHLL".startsWith(clicks));
    }
}
