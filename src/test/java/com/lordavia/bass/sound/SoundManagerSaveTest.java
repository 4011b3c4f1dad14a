/*
 * Tests the engine on its own, without a screen. startRecording begins a recording, and each
 * getStreamForView call during it adds a note to recordedNotes. prepareSave mixes the notes into a
 * temp WAV in the audio folder and answers through a callback. saveToFile then moves that temp
 * file to the chosen name. The first test rebuilds the expected mix from the raw samples and
 * compares it sample by sample, clipping included. The second test covers an empty recording, a
 * first save, a name clash and an overwrite.
 */
package com.lordavia.bass.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lordavia.bass.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The engine's part of recording: notes played while recording are mixed at their times into a WAV that saveToFile names. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerSaveTest {

    private Application app;
    /**
     * The same singleton is used by both tests; setUp reloads it and each recording begins with
     * startRecording.
     */
    private final SoundManager sm = SoundManager.getInstance();
    private String result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sound type 1, whose samples the first test reads as acoustic_1 and acoustic_2.
        sm.load(app, 1);
    }

    /** prepareSave, then waits for its callback on the main looper; returns "ok" or "failed". */
    private String prepareSave() throws Exception {
        result = null;
        // The callback is expected on the main looper, so the loop idles it between 10 ms sleeps
        // for up to 5 s; if it times out, null is returned and the caller's assertEquals fails.
        sm.prepareSave(new SoundCallbacks.SaveCallback() {
            public void onSaveSuccess() { result = "ok"; }
            public void onSaveFailed() { result = "failed"; }
        });
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private String save(String name, boolean overwrite) {
        final String[] path = new String[1];
        // path[0] is read right after the call, so the callback has to run before saveToFile
        // returns; a refused save is expected to call back with an empty string.
        sm.saveToFile(new SoundCallbacks.SaveFileCallback() {
            public void onFileSaved(String filePath) { path[0] = filePath; }
        }, name, overwrite);
        return path[0];
    }

    private short[] samples(File f) throws Exception {
        return SoundManager.readWav(new FileInputStream(f));
    }

    @Test
    public void mixesNotesAtTheirTimesAndClipsOverlaps() throws Exception {
        short[] one = SoundManager.readWav(app.getResources().openRawResource(R.raw.acoustic_1));
        short[] two = SoundManager.readWav(app.getResources().openRawResource(R.raw.acoustic_2));
        sm.startRecording();
        // A first note at about 0 ms.
        sm.getStreamForView(R.id.stn1);
        Thread.sleep(200);
        // Three presses of one key at once, then another key, all at about 200 ms, so their
        // samples add up past the 16-bit range.
        for (int i = 0; i < 3; i++) sm.getStreamForView(R.id.stn1);
        sm.getStreamForView(R.id.stn2);
        // Copied at once; each entry is read as a time in ms and a raw resource id.
        List<long[]> notes = new ArrayList<>(ReflectionHelpers.<List<long[]>>getField(sm, "recordedNotes"));
        // The recording runs on after the notes, so its length, not the last sample, should set
        // the mix length.
        Thread.sleep(1000);
        assertEquals("ok", prepareSave());

        File temp = new File(FileStorage.getAudioDir(app), SoundManager.TEMP_NAME);
        assertTrue(temp.getName().contains(".temp"));
        short[] mix = samples(temp);
        // the mix lasts as long as the recording (over 1.2 s); the last note ends before that
        assertTrue(mix.length >= 1200 * 22050 / 1000 && mix.length < 1400 * 22050 / 1000);
        // Summed in ints so that sums past the short range can be seen before clipping.
        int[] want = new int[mix.length];
        for (long[] note : notes) {
            short[] s = note[1] == R.raw.acoustic_1 ? one : two;
            // Note time in ms to sample offset; for example, 200 ms is sample 4410.
            int at = (int) (note[0] * 22050 / 1000);
            for (int i = 0; i < s.length; i++) want[at + i] += s[i];
        }
        assertTrue(notes.get(1)[0] >= 200); // the second press, 200 ms on, with two more at once
        boolean clipped = false;
        for (int i = 0; i < mix.length; i++) {
            // Clamps to the 16-bit range; for example, four overlapping values of 10000 sum to
            // 40000, which clips to 32767.
            int clip = Math.max(-32768, Math.min(32767, want[i]));
            clipped |= clip != want[i];
            assertEquals("sample " + i, clip, mix[i]);
        }
        // Proves that the overlap really went past the range, so the clamping path was exercised.
        assertTrue(clipped);
    }

    @Test
    public void saveToFileNamesTheMixAndOverwritesOnlyWhenAsked() throws Exception {
        File dir = FileStorage.getAudioDir(app);
        File temp = new File(dir, SoundManager.TEMP_NAME);
        sm.startRecording();
        assertEquals("failed", prepareSave()); // nothing played
        assertEquals("", save("take", false)); // nothing to save

        sm.startRecording();
        sm.getStreamForView(R.id.stn92);
        assertEquals("ok", prepareSave());
        // Kept so the saved file can be compared with it.
        short[] first = samples(temp);
        String path = save("take", false);
        assertEquals(new File(dir, "take.wav").getAbsolutePath(), path);
        assertArrayEquals(first, samples(new File(path)));
        // After saving, the temp file no longer exists.
        assertFalse(temp.exists());

        sm.startRecording();
        sm.getStreamForView(R.id.stn5);
        assertEquals("ok", prepareSave());
        short[] second = samples(temp);
        assertEquals("", save("take", false)); // name taken
        assertArrayEquals(first, samples(new File(path)));
        // Saving under the same name with overwrite true replaces the first take with the second
        // mix.
        assertEquals(path, save("take", true));
        assertArrayEquals(second, samples(new File(path)));
        // Only take.wav remains, so the second temp file was used up too.
        assertEquals(1, dir.list().length);
    }
}
