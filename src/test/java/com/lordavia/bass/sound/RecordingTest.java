/*
 * Runs a full record, stop and save cycle on the main screen and checks both outputs. Two keys are
 * pressed about 300 ms apart while recording. Stopping leads to a save dialog, and confirming it
 * is expected to leave a JSON notes file in the record folder and one WAV in the audio folder. The
 * notes hold each press's key index and time in 10 ms ticks, closed by an entry with no tunes. The
 * WAV must hold the slap sample from the first press's time on. Finally, a new MainActivity gets
 * the notes text in its player extra and must play both recorded keys' samples and no other.
 */
package com.lordavia.bass.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.Touch;
import com.lordavia.bass.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Record on the main screen, stop, save: a mixed .wav and a notes .txt that plays the same keys back. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, since saving writes files.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("data", 0).edit().putInt("ready", 0).commit(); // no countdown
        SoundManager.getInstance().load(app, 3);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ShadowSoundPool pool() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int n) {
        Touch.key(activity, n);
    }

    @Test
    public void savedRecordingLeavesMixedWavAndNotesThatPlayBack() throws Exception {
        activity.findViewById(R.id.record).performClick();
        // Runs whatever the record click posted to the main looper before the timed presses begin.
        idle();
        // playback starts in onCreate, before the keys are laid out: a first note that early finds no key
        Thread.sleep(1000);
        press(30);
        // 300 ms between presses is 30 ticks, the lowest gap the notes check accepts.
        Thread.sleep(300);
        press(50);
        Thread.sleep(200);
        activity.findViewById(R.id.record).performClick(); // stop: mix, then the save dialog
        Dialog save = null;
        // Sleeps and idles in 10 ms steps until the latest dialog holds a save_ok button, giving
        // the mixing after stop time to finish.
        for (int i = 0; i < 300 && (save = ShadowDialog.getLatestDialog()) == null
                || save.findViewById(R.id.save_ok) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        save.findViewById(R.id.save_ok).performClick();
        idle();

        // the notes: key indexes as pressed, at their 10 ms ticks, then the end marker
        File[] txt = FileStorage.getRecordDir(app).listFiles();
        assertEquals(1, txt.length);
        String notes = new String(Files.readAllBytes(txt[0].toPath()));
        JSONArray list = new JSONArray(notes);
        // One entry per press plus the end marker.
        assertEquals(3, list.length());
        assertEquals(30, list.getJSONObject(0).getJSONArray("tunes").getInt(0));
        assertEquals(50, list.getJSONObject(1).getJSONArray("tunes").getInt(0));
        assertEquals(0, list.getJSONObject(2).getJSONArray("tunes").length());
        long t1 = list.getJSONObject(0).getLong("time"), t2 = list.getJSONObject(1).getLong("time");
        long end = list.getJSONObject(2).getLong("time");
        // In 10 ms ticks the 300 ms gap should be about 30; 30 to 99 is allowed, because sleeps
        // and touch handling only add delay.
        assertTrue(notes, t2 - t1 >= 30 && t2 - t1 < 100);

        // the audio: one .wav, no temp file left, each note at its time, lasting the recording or the last note
        File[] wav = FileStorage.getAudioDir(app).listFiles();
        assertEquals(1, wav.length);
        assertTrue(wav[0].getName().endsWith(".wav") && !wav[0].getName().contains(".temp"));
        short[] mix = SoundManager.readWav(new FileInputStream(wav[0]));
        // Samples turn into ms at 22050 Hz, so 44100 samples are 2000 ms. The expected length is
        // the later of the end marker's time and the last note's time plus 500 ms; for example,
        // end = 160 and t2 = 130 give max(1600, 1800) = 1800 ms.
        long ms = mix.length * 1000L / 22050, want = Math.max(end * 10, t2 * 10 + 500);
        assertTrue(ms + " ms for " + want, ms >= want - 20 && ms < want + 1000); // prepareSave follows the stop
        short[] slap30 = SoundManager.readWav(app.getResources().openRawResource(R.raw.slap_30));
        int first = 0;
        while (mix[first] == 0) first++;
        // That index in ms must match the first press's time within 15 ms; for example, t1 = 100
        // ticks is 1000 ms, or sample 22050.
        assertEquals(t1 * 10, first * 1000L / 22050, 15);
        // A zero first sample in slap_30 would also have been skipped by the silence scan, so the
        // alignment steps back one.
        int at = first - (slap30[0] == 0 ? 1 : 0);
        // Before the second note joins, the mix must equal the sample exactly for its first 100
        // values.
        for (int i = 0; i < 100; i++) assertEquals(slap30[i], mix[at + i], 0);
        // Sample index of the second press: the tick gap × 10 gives ms, and × 22050 / 1000 gives
        // samples; for example, 35 ticks is 350 ms, or 7717 samples after the first note.
        int second = (int) ((t2 - t1) * 10 * 22050 / 1000) + at;
        boolean differs = false;
        // Scans 400 samples either side of that point, because rounding to 10 ms ticks can move
        // the second onset by up to about 220 samples.
        for (int i = second - 400; i < second + 400; i++) differs |= mix[i] != slap30[i - at];
        assertTrue(differs); // the second note joins in there

        // the recordings list plays a file by handing its text to the main screen
        pool().clearPlayed();
        MainActivity player = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("player", notes)).setup().get();
        // Waits out the whole recording plus 300 ms, then idles so that posted plays run.
        Thread.sleep(end * 10 + 300);
        idle();
        assertTrue(pool().wasResourcePlayed(R.raw.slap_30));
        assertTrue(pool().wasResourcePlayed(R.raw.slap_50));
        // A key that is not in the notes must stay silent.
        assertFalse(pool().wasResourcePlayed(R.raw.slap_31));
    }
}
