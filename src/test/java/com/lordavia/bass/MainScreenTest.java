/*
 * Drives the main bass screen under Robolectric and checks what it visibly does: which raw samples
 * the shared SoundPool played, which views shake or show, and which dialogs, toasts, files and
 * preferences appear. Each test first seeds shared preferences or files. It then calls start to
 * build and resume the activity and drain the main looper, and the After hook finishes the
 * activity. Touches are sent as window events at view centres, so they pass through the screen's
 * own hit testing. Background work is awaited by waitFor or shakes, which step the main looper
 * between checks.
 */
package com.lordavia.bass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lordavia.bass.sound.FileStorage;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.widget.CountdownDialog;
import com.lordavia.common.widget.PlayFileDialog;
import com.lordavia.common.widget.SaveRecordingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/** The main screen's jobs, driven through its buttons and touches in window coordinates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MainScreenTest {
    /**
     * Shared preferences named "data" and the storage directories are read from this application,
     * so tests seed them here before calling start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void loadSounds() {
        // Runs before every test so the singleton's pool exists before the activity is built and
        // plays can read it.
        SoundManager.getInstance().load(app, 1); // as the splash does
    }

    @After
    public void stopPlayback() {
        // Finishing stops whatever the screen still has running; the guard skips tests that never
        // started it or that already finished it, such as the exit dialog test.
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    private MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume. The controller is kept so
        // tests can later pause, resume or send a new intent to the same instance.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Work that the screen posted while starting runs before the first assertion.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 150 rounds of 20 ms, about three seconds. The looper is drained after every
        // sleep so results posted from other threads reach the views.
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // The final call turns a timeout into a test failure instead of a silent pass.
        assertTrue(done.call());
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private int plays(String sample) throws Exception {
        // The pool is private to SoundManager, so reflection is the only way to reach its shadow.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(SoundManager.getInstance());
        // The sample name is resolved to its raw resource id, e.g. "acoustic_30" to
        // R.raw.acoustic_30. The playbacks recorded against that id are then counted; an unknown
        // name gives id 0.
        return shadowOf(pool).getResourcePlaybacks(app.getResources().getIdentifier(sample, "raw", app.getPackageName())).size();
    }

    /** A touch at the middle of where the view is drawn, given to the screen as the window gets it. */
    private void touch(int action, int id) {
        Touch.at(activity, view(id), action);
    }

    private void tap(int id) {
        touch(MotionEvent.ACTION_DOWN, id);
        touch(MotionEvent.ACTION_UP, id);
    }

    /** Runs the screen's queued work one task at a time until the string line starts shaking. */
    private boolean shakes(int line) throws Exception {
        // Up to 300 steps. A task is run only when one is queued, otherwise the loop sleeps 10 ms
        // for timers, and it stops as soon as an animation is set, so the check falls between
        // tasks rather than after the whole queue has drained.
        for (int i = 0; i < 300 && view(line).getAnimation() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return view(line).getAnimation() != null;
    }

    private static int imageOf(ImageView v) {
        // Compares by the resource the current drawable was created from, since ImageView exposes
        // no resource id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void keyboardTouchSoundsRingsSlidesAndScrolls() throws Exception {
        // Stores a hint flag before start, so the screen starts without showing whatever the flag
        // controls.
        app.getSharedPreferences("data", 0).edit().putString("hint", "1").commit();
        start(null);
        // Only a press is sent, so the key is still held while shakes looks for the animation.
        touch(MotionEvent.ACTION_DOWN, R.id.stn30); // string 2, fret 4
        assertTrue(shakes(R.id.tunsline2));
        assertEquals(1, plays("acoustic_30"));
        assertEquals(View.VISIBLE, view(R.id.check30).getVisibility());
        // Only the touched string's line shakes.
        assertEquals(null, view(R.id.tunsline1).getAnimation());

        // Sliding the finger from stn30 to stn31 and lifting there sounds the new key once.
        touch(MotionEvent.ACTION_MOVE, R.id.stn31);
        touch(MotionEvent.ACTION_UP, R.id.stn31);
        assertEquals(1, plays("acoustic_31"));

        SeekBar seekBar = view(R.id.seekbar);
        view(R.id.btn_right).performClick();
        // One press of the right button moves the bar from 0 to 33; later, from 100, one press of
        // the left button gives 67, a step of 33 each way.
        assertEquals(33, seekBar.getProgress());
        assertTrue(view(R.id.Keys).getScrollX() > 0);
        tap(R.id.stn36); // off screen before the scroll
        assertEquals(1, plays("acoustic_36"));
        // Setting the bar directly also scrolls the keys, which brings fret 22 into reach.
        seekBar.setProgress(100);
        tap(R.id.stn48); // string 2, fret 22
        assertEquals(1, plays("acoustic_48"));
        view(R.id.btn_left).performClick();
        assertEquals(67, seekBar.getProgress());
        tap(R.id.stn2); // open D string, outside the scrolled keys
        assertEquals(1, plays("acoustic_2"));
    }

    @Test
    public void soundTypeDialogLoadsTheChosenSet() throws Exception {
        start(null);
        view(R.id.changed).performClick();
        // ll03 is the third option, stored below as typeMusic 2 and announced as "Slap".
        ShadowDialog.getLatestDialog().findViewById(R.id.ll03).performClick();
        // The set is loaded off the main looper, so the test polls until the dialog has closed and
        // the new set reports loaded.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && SoundManager.getInstance().isLoaded());
        assertEquals(app.getString(R.string.choise) + "Slap", ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.getSharedPreferences("data", 0).getInt("typeMusic", 0));
        tap(R.id.stn30);
        assertEquals(1, plays("slap_30"));
    }

    @Test
    public void chordPagePicksStringsStrumsAndStops() throws Exception {
        // The chord page needs this permission before it opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(null);
        view(R.id.chords).performClick();
        idle();
        // The chord page replaces the keyboard: its ctn keys show and the stn keys are hidden.
        assertTrue(view(R.id.ctn1).isShown());
        assertFalse(view(R.id.stn5).isShown());
        GridView strip = view(R.id.chordAdapter);
        assertEquals("C", strip.getAdapter().getItem(2));
        // Position 2 of the strip is C, as the assertion above shows; the first tap applies C's
        // frets.
        strip.performItemClick(null, 2, 2);
        touch(MotionEvent.ACTION_DOWN, R.id.ctn1); // C's fret 5 on string 1
        assertEquals(1, plays("acoustic_10"));
        assertTrue(shakes(R.id.tuns1));
        touch(MotionEvent.ACTION_UP, R.id.ctn1);

        // A second tap on the chord already chosen clears it, so ctn2 sounds its open string.
        strip.performItemClick(null, 2, 2); // again: open strings
        tap(R.id.ctn2);
        assertEquals(1, plays("acoustic_27"));

        // The strum buttons play several strings from another thread, so the test waits on the sum
        // of all acoustic samples rather than on one name.
        int before = total();
        touch(MotionEvent.ACTION_DOWN, R.id.stnzheng);
        // With no chord applied, stnzheng sounds 4 strings.
        waitFor(() -> total() == before + 4);
        touch(MotionEvent.ACTION_UP, R.id.stnzheng);
        strip.performItemClick(null, 2, 2); // C again: string 4 is muted
        touch(MotionEvent.ACTION_DOWN, R.id.stnfan);
        // With C applied, string 4 is muted, so stnfan adds 3 and the total reaches before + 7;
        // the next stnzheng adds 3 more, reaching before + 10.
        waitFor(() -> total() == before + 7);
        touch(MotionEvent.ACTION_UP, R.id.stnfan);
        // each string sounds C's own fret: 5, 5 and 3 on strings 1 to 3
        assertEquals(2, plays("acoustic_10"));
        assertEquals(1, plays("acoustic_32"));
        assertEquals(1, plays("acoustic_52"));
        touch(MotionEvent.ACTION_DOWN, R.id.stnzheng);
        waitFor(() -> total() == before + 10);
        touch(MotionEvent.ACTION_UP, R.id.stnzheng);
        assertEquals(2, plays("acoustic_52"));

        // after a pause the strip starts again at its first chord, so a tap on C applies C
        controller.pause().resume();
        idle();
        strip.performItemClick(null, 2, 2);
        tap(R.id.ctn1);
        // Two plays came from the first tap and the stnfan strum; this tap is the fourth, and a
        // third came from the strum just before the pause.
        assertEquals(4, plays("acoustic_10"));

        // The set of strings still sounding is private, so it is read by reflection from the
        // ChordFragment in the fragment manager.
        Field pressed = ChordFragment.class.getDeclaredField("pressedSet");
        pressed.setAccessible(true);
        Collection<?> sounding = null;
        for (android.app.Fragment page : activity.getFragmentManager().getFragments()) {
            if (page instanceof ChordFragment) sounding = (Collection<?>) pressed.get(page);
        }
        assertFalse(sounding.isEmpty());
        tap(R.id.stop_play);
        // The stop button empties the same collection object, so the reference taken before the
        // tap shows the change.
        assertTrue(sounding.isEmpty());
    }

    @Test
    public void unreadableSavedChordsGiveWayToTheDefaults() throws Exception {
        File saved = new File(FileStorage.getDataDir(app), "default_chords_list.json");
        // createSymbolicLink throws if anything is already at the path, so a leftover file is
        // removed first.
        saved.delete();
        // a file whose every read fails with an I/O error
        Files.createSymbolicLink(saved.toPath(), Paths.get("/proc/self/mem"));
        try {
            start(null);
            view(R.id.chords).performClick();
            idle();
            // Even when reading the saved list fails, the strip holds the default chords, with C
            // at position 2.
            assertEquals("C", ((GridView) view(R.id.chordAdapter)).getAdapter().getItem(2));
        } finally {
            // The link is removed even on failure, so later tests read a normal chord file.
            saved.delete();
        }
    }

    /** Fingers 0 and 1 on keys a and b, as one event of the given action. */
    private void fingers(int action, int a, int b) {
        View[] keys = {view(a), view(b)};
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            int[] at = new int[2];
            keys[i].getLocationInWindow(at);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The centre of each view in window coordinates, the same place where Touch puts a
            // single finger.
            coords[i].x = at[0] + keys[i].getWidth() / 2f;
            coords[i].y = at[1] + keys[i].getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count 2 with ids 0 and 1. Pointer down uses an action carrying pointer index 1,
        // so finger 1 goes down, while a plain pointer up lifts finger 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        // The event was obtained from the platform's pool and is handed back once the screen has
        // handled it.
        event.recycle();
    }

    private static Set<Thread> timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number, so this finds every timer
        // thread alive now.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void keyboardLiftsOnlyTheLiftedFingerAndSlidesOnlyWithSound() throws Exception {
        // Stores sound_control as 1, the mode the trailing comment names, before the screen reads
        // it at start.
        app.getSharedPreferences("data", 0).edit().putInt("sound_control", 1).commit(); // repeat mode
        start(null);
        KeyboardFragment keys = null;
        for (android.app.Fragment page : activity.getFragmentManager().getFragments()) {
            if (page instanceof KeyboardFragment) keys = (KeyboardFragment) page;
        }
        Field downField = KeyboardFragment.class.getDeclaredField("keyDownMap");
        downField.setAccessible(true);
        java.util.Map<?, ?> down = (java.util.Map<?, ?>) downField.get(keys);
        // A snapshot is taken before any touch, so the later wait can tell the timers this test
        // started.
        Set<Thread> timers = timerThreads();

        touch(MotionEvent.ACTION_DOWN, R.id.stn30);
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), R.id.stn30, R.id.stn33);
        fingers(MotionEvent.ACTION_POINTER_UP, R.id.stn30, R.id.stn33);
        // The map keys come out one lower than the view numbers: stn30 is 29 and stn33 is 32.
        // Lifting finger 0 releases only stn30.
        assertEquals(false, down.get(29));
        assertEquals(true, down.get(32)); // still held by the other finger
        touch(MotionEvent.ACTION_UP, R.id.stn33);
        // each lift's stop timer ends once it has run
        waitFor(() -> timers.containsAll(timerThreads()));

        // With sound off, sliding from stn30 to stn31 must not sound the new key.
        keys.setSoundEnabled(false);
        touch(MotionEvent.ACTION_DOWN, R.id.stn30);
        touch(MotionEvent.ACTION_MOVE, R.id.stn31);
        touch(MotionEvent.ACTION_UP, R.id.stn31);
        idle();
        assertEquals(0, plays("acoustic_31"));
    }

    private int total() throws Exception {
        int n = 0;
        // Sums the play counts of acoustic_1 through acoustic_92.
        for (int i = 1; i <= 92; i++) n += plays("acoustic_" + i);
        return n;
    }

    @Test
    public void metronomeButtonBeatsAndLongPressOpensMetronome() throws Exception {
        start(null);
        ImageView button = view(R.id.metronome);
        button.performClick();
        // Beating starts on a worker, so the icon change is awaited; the second click restores the
        // icon at once.
        waitFor(() -> imageOf(button) != R.drawable.metronome);
        button.performClick();
        assertEquals(R.drawable.metronome, imageOf(button));
        button.performLongClick();
        assertEquals(Metronome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records one note, stops, saves it as "take1"; returns the dialog that offers to play it. */
    private Dialog recordAndSave() throws Exception {
        // Sleeps before and after the note so it lands at a non-zero time and the take has length.
        Thread.sleep(30);
        tap(R.id.stn30);
        Thread.sleep(30);
        // The second click on record stops recording and leads to the save dialog, which is
        // awaited because it opens asynchronously.
        view(R.id.record).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveRecordingDialog);
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.save_name)).setText("take1");
        save.findViewById(R.id.save_ok).performClick();
        assertTrue(new File(FileStorage.getAudioDir(app), "take1.wav").isFile());
        // The take is saved as one wav in the audio folder, and exactly one entry sits in the
        // record folder.
        assertEquals(1, FileStorage.getRecordDir(app).list().length);
        Dialog played = ShadowDialog.getLatestDialog();
        assertTrue(played instanceof PlayFileDialog && played.isShowing());
        return played;
    }

    @Test
    public void recordAfterCountdownSaveAndDelete() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(null);
        view(R.id.record).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CountdownDialog);
        Dialog countdown = ShadowDialog.getLatestDialog();
        // Moves the looper clock three seconds, enough for the countdown to close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(countdown.isShowing());

        recordAndSave().findViewById(R.id.play_file_delete).performClick();
        assertFalse(new File(FileStorage.getAudioDir(app), "take1.wav").exists());
        assertEquals("take1.wav deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordWithoutCountdownSaveAndPlay() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storing ready as 0 makes recording start with no countdown dialog, so the test can go
        // straight on to recording.
        app.getSharedPreferences("data", 0).edit().putInt("ready", 0).commit();
        start(null);
        view(R.id.record).performClick();
        idle();
        recordAndSave().findViewById(R.id.play_file_play).performClick();
        assertEquals(View.VISIBLE, view(R.id.recordpause).getVisibility());
        // The first play of acoustic_30 was the live tap and the second comes from playback; the
        // pause button hides when playback ends.
        waitFor(() -> plays("acoustic_30") == 2 && view(R.id.recordpause).getVisibility() == View.GONE);
        assertEquals("Playback finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSaveClosesTheSavingDialog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("data", 0).edit().putInt("ready", 0).commit();
        new File(FileStorage.getAudioDir(app), "recording.temp.wav").mkdirs(); // the mix cannot be written
        start(null);
        view(R.id.record).performClick();
        idle();
        Thread.sleep(30);
        tap(R.id.stn30);
        Thread.sleep(30);
        view(R.id.record).performClick();
        // The failure is reported from the save path through a toast, which the test polls for.
        waitFor(() -> app.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOpensExitDialogAndExitReleasesSounds() {
        start(null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The exit dialog is found through the fragment manager by its tag.
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BottomExitDialogFragment");
        assertTrue(exit.getDialog().isShowing());
        assertFalse(activity.isFinishing());
        exit.getDialog().findViewById(R.id.btn_cancel).performClick();
        // The cancel button, rather than dismissing, finishes the screen and releases the sound
        // manager.
        assertTrue(activity.isFinishing());
        assertFalse(SoundManager.getInstance().isInitialized());
    }

    @Test
    public void playerRecordingPlaysOnArrival() throws Exception {
        // Each entry gives a time and the tunes held from then on; tune 29 sounds acoustic_29, and
        // the later empty entry ends the note.
        String json = "[{\"time\":50,\"tunes\":[29]},{\"time\":60,\"tunes\":[]}]";
        start(null); // the recordings list opens the running main screen again (singleTask)
        // newIntent delivers the extra to the running instance rather than creating a new one.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("player", json));
        assertEquals(View.VISIBLE, view(R.id.recordpause).getVisibility());
        // The record button shows again only once playback has ended.
        waitFor(() -> plays("acoustic_29") == 1 && view(R.id.record).getVisibility() == View.VISIBLE);
        assertEquals("Playback finished", ShadowToast.getTextOfLatestToast());

        // a chord recording opened next plays alone, with nothing of the one played before
        activity.finish();
        start(new Intent(app, MainActivity.class).putExtra("chordRecordJson", "[{\"time\":100,\"tunes\":[31]},{\"time\":120,\"tunes\":[]}]"));
        waitFor(() -> plays("acoustic_31") == 1 && view(R.id.record).getVisibility() == View.VISIBLE);
        // Still one play of acoustic_29 from the earlier recording, so none of it was replayed.
        assertEquals(1, plays("acoustic_29"));
    }

    @Test
    public void backOnOrderAndLocationScreensLeavesMainScreenUp() {
        start(null);
        for (int request : new int[]{0, 1, 3, 4}) {
            // Each of these request codes is answered with a cancelled result and no data, and
            // none of them may finish the screen.
            shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adRemovedBroadcastHidesAdRow() {
        start(null);
        // Made visible first, so the hide can only come from the broadcast.
        view(R.id.lvAds).setVisibility(View.VISIBLE);
        // The local broadcast is delivered through the main looper, hence the idle before
        // checking.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BroadcastHelper.ACTION_AD_REMOVED));
        idle();
        assertEquals(View.GONE, view(R.id.lvAds).getVisibility());
    }
}
