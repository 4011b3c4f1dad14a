/*
 * Drives the settings screen and the screens it opens, each time starting from a freshly built
 * main screen whose settings button supplies the intent. The framework never launches activities
 * here: each click's started intent is taken from the shadow and passed to
 * Robolectric.buildActivity, and results are delivered by hand. Saved audio and recording files
 * are written into the app's storage directories with staggered modification times, so list order
 * can be checked. Values one screen writes to preferences are read back by the main screen after a
 * pause and resume, or by a second visit to settings.
 */
package com.lordavia.bass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lordavia.bass.sound.FileStorage;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.common.act.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The screens reached from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The audio and recording lists read from storage directories, so read access is granted
        // before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // AsyncTask work runs inline on the calling thread and only its posted results wait for
        // idle(). This is why each deletion is followed by idle() before the files are checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper; without it, posted adapter updates and
        // dialog results never happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaced on every main() call, so after a second settings() it refers to the newest main
     * screen; pauses, resumes and new intents go to whichever one is current at that point.
     */
    private ActivityController<MainActivity> mainScreen;

    /** The main screen, as the splash leaves it once the sounds are loaded. */
    private MainActivity main() {
        // Sounds are loaded before the main screen is created, matching the state the splash hands
        // over.
        SoundManager.getInstance().load(app, 2);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return mainScreen.get();
    }

    /** Settings opened with the main screen's settings button. */
    private SettingActivity settings() {
        Intent open = clickAndNext(main(), R.id.setting);
        // Fails here, before anything is built, if the settings button started a different screen.
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // The settings screen is built from the very intent the click produced, so any extras it
        // carries reach onCreate.
        return Robolectric.buildActivity(SettingActivity.class, open).setup().get();
    }

    /** A private field of the main screen (or of an object it holds), as it stands. */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so asking for a field
        // declared in a superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void settingsSwitchesKeepTheirStateAndTheMainScreenAppliesThem() throws Exception {
        SettingActivity a = settings();
        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The delay row stays hidden until the sound-control switch is turned on.
        assertEquals(View.GONE, a.findViewById(R.id.sound_control_LL).getVisibility());
        // Each click flips one switch away from its default; the four preference checks below show
        // the saved form of each.
        for (int id : new int[]{R.id.recording_ready_sw, R.id.solo_set, R.id.hint_set, R.id.sound_control_sw}) {
            a.findViewById(id).performClick();
        }
        // The defaults passed to the getters differ from the expected values, so each assertion
        // fails if nothing was written.
        assertEquals(0, data.getInt("ready", 1));
        assertEquals("1", data.getString("solo", ""));
        assertEquals("1", data.getString("hint", ""));
        assertEquals(1, data.getInt("sound_control", 0));
        assertEquals(app.getString(R.string.recording_ready_state_true),
                ((TextView) a.findViewById(R.id.yes_or_no_hint)).getText().toString());

        // Opening the delay row shows a dialog that holds the seek bar.
        a.findViewById(R.id.sound_control_LL).performClick();
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.sound_control_seekbar);
        // setProgress alone saves nothing; the value is written when tracking stops, so the
        // listener is called directly, as a finished drag would call it. Progress 400 is expected
        // to be kept as 500 ms.
        bar.setProgress(400);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(500, data.getInt("sound_time", 0));
        assertEquals("500ms", ((TextView) a.findViewById(R.id.sound_control_TimeText)).getText().toString());

        a.findViewById(R.id.select_wave).performClick();
        // Picks the third wave item; it is saved as index 2 and later shown with the effect_three
        // label.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(2, data.getInt("dt", 0));
        // Turning the wave switch off saves "0" and hides the wave choice, while the chosen index
        // 2 stays stored.
        a.findViewById(R.id.wave_set).performClick();
        assertEquals("0", data.getString("Wave", ""));
        assertEquals(View.GONE, a.findViewById(R.id.select_wave).getVisibility());

        // back on the main screen
        mainScreen.pause().resume();
        // The main screen reads the settings again when it resumes. Each kept value is checked on
        // its fields, with the keyboard fragment holding the repeat, delay and bend values.
        MainActivity m = mainScreen.get();
        KeyboardFragment keys = (KeyboardFragment) field(m, "tuneFragment");
        assertEquals(1, keys.repeatMode);
        assertEquals(500, keys.delayMs);
        assertEquals("1", keys.bendMode);
        assertEquals("1", field(m, "hintMode"));
        assertEquals(0, field(m, "readyState"));
        assertEquals("0", field(m, "waveSetting"));
        assertEquals(2, field(m, "waveStyle"));

        // settings opened again show what was kept
        SettingActivity b = settings();
        assertFalse(((Switch) b.findViewById(R.id.recording_ready_sw)).isChecked());
        assertTrue(((Switch) b.findViewById(R.id.solo_set)).isChecked());
        assertTrue(((Switch) b.findViewById(R.id.hint_set)).isChecked());
        assertTrue(((Switch) b.findViewById(R.id.sound_control_sw)).isChecked());
        assertEquals("500ms", ((TextView) b.findViewById(R.id.sound_control_TimeText)).getText().toString());
        assertFalse(((Switch) b.findViewById(R.id.wave_set)).isChecked());
        assertEquals(app.getString(R.string.effect_three), ((TextView) b.findViewById(R.id.select_wave_text)).getText().toString());
    }

    /**
     * Clicks a view and returns the intent the click started. getNextStartedActivity removes that
     * intent from the shadow's queue, so each call sees only what came after the previous one. A
     * click that starts nothing gives null, and the caller's getComponent then fails.
     */
    private Intent clickAndNext(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingActivity a = settings();
        // Each row is checked only by the component or data URI of the intent it starts; none of
        // these screens is built.
        assertEquals(AudioListActivity.class.getName(), clickAndNext(a, R.id.tv_audios).getComponent().getClassName());
        assertEquals(PlayerListActivity.class.getName(), clickAndNext(a, R.id.tv_player).getComponent().getClassName());
        assertEquals(Metronome.class.getName(), clickAndNext(a, R.id.tv_metronome).getComponent().getClassName());
        assertEquals(InstructionsActivity.class.getName(), clickAndNext(a, R.id.instructions_LL).getComponent().getClassName());
        assertEquals("market://details?id=" + app.getPackageName(), clickAndNext(a, R.id.tv_comment).getDataString());
        assertEquals("market://details?id=com.lordavia.realbassguitar.pro", clickAndNext(a, R.id.llPGetPro).getDataString());
        assertTrue(clickAndNext(a, R.id.tv_moreapp).getDataString().startsWith("market://"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "mail";
        info.activityInfo.name = "Mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:support@feedback.example")), info);
        // The feedback row starts a SENDTO intent whose text carries the app's name.
        Intent sent = clickAndNext(a, R.id.tv_advice_problem);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("APP_NAME=" + app.getString(R.string.app_name)));
    }

    /**
     * Writes the same one-event recording into each named file and returns the files in argument
     * order. Modification times rise by one minute per file, so the last name is the newest. The
     * lists show newest first, so for a, b, c, d the rows read d, c, b, a.
     */
    private List<File> makeFiles(File dir, String... names) throws Exception {
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        long t = 1_600_000_000_000L;
        for (String n : names) {
            File f = new File(dir, n);
            try (FileWriter w = new FileWriter(f)) {
                w.write("[{\"time\":0,\"tunes\":[1]}]");
            }
            f.setLastModified(t += 60_000);
            files.add(f);
        }
        return files;
    }

    /**
     * After queued work runs, the list is measured and laid out at 1000 by 3000 pixels so that its
     * rows exist as children. That height holds every row used here, so a child index equals its
     * adapter position.
     */
    private static RecyclerView laidOut(Activity a, int id) {
        idle();
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /**
     * The row must already be a child view, which laidOut ensures.
     */
    private static String name(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.fileName)).getText().toString();
    }

    @Test
    public void savedAudioListsDeletesOneAndTheSelected() throws Exception {
        // Five files are written, but the temp file is kept out of the list, so four rows show.
        List<File> f = makeFiles(FileStorage.getAudioDir(app), "a.wav", "b.wav", "c.wav", "d.wav", "x.temp.wav");
        AudioListActivity a = Robolectric.buildActivity(AudioListActivity.class, clickAndNext(settings(), R.id.tv_audios)).setup().get();
        RecyclerView rv = laidOut(a, R.id.audioListView);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("d.wav", name(rv, 0));
        assertEquals("a.wav", name(rv, 3));

        // A tap on the top row, d.wav, asks for confirmation and yes deletes it. The list is laid
        // out again because its child views are rebuilt.
        rv.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        assertFalse(f.get(3).exists());
        rv = laidOut(a, R.id.audioListView);
        assertEquals(3, rv.getAdapter().getItemCount());

        // Select-all checks every row and select-none clears them, so the two picks below start
        // with nothing checked.
        a.findViewById(R.id.selection).performClick();
        rv = laidOut(a, R.id.audioListView);
        assertTrue(((CheckBox) rv.getChildAt(0).findViewById(R.id.delete)).isChecked());
        a.findViewById(R.id.selection_no).performClick();
        rv = laidOut(a, R.id.audioListView);
        assertFalse(((CheckBox) rv.getChildAt(0).findViewById(R.id.delete)).isChecked());
        rv.getChildAt(0).findViewById(R.id.delete).performClick();   // c.wav
        rv.getChildAt(2).findViewById(R.id.delete).performClick();   // a.wav
        // The delete button asks again. After the positive button, idle() lets the deletion's
        // result reach the list.
        a.findViewById(R.id.ly_btn_yes).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(f.get(2).exists());
        assertFalse(f.get(0).exists());
        // The unpicked file survives, and so does the temp file, which was never listed.
        assertTrue(f.get(1).exists());
        assertTrue(f.get(4).exists());
        rv = laidOut(a, R.id.audioListView);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("b.wav", name(rv, 0));
    }

    @Test
    public void savedRecordingPlaysOnTheMainScreenThroughSettings() throws Exception {
        // Newest first, so row 0 is r3 and row 2 is r1.
        List<File> f = makeFiles(FileStorage.getRecordDir(app), "r1.txt", "r2.txt", "r3.txt");
        SettingActivity s = settings();
        Intent open = clickAndNext(s, R.id.tv_player);
        PlayerListActivity p = Robolectric.buildActivity(PlayerListActivity.class, open).setup().get();
        RecyclerView rv = laidOut(p, R.id.playerListView);
        assertEquals(3, rv.getAdapter().getItemCount());

        rv.getChildAt(2).performClick();    // r1: delete
        // The row's menu is a support AlertDialog; its item 1 deletes and item 0 plays.
        android.support.v7.app.AlertDialog menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(1), 1, 1);
        assertFalse(f.get(0).exists());

        rv = laidOut(p, R.id.playerListView);
        rv.getChildAt(0).performClick();    // r3: play
        menu = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        assertTrue(p.isFinishing());
        // The player returns code 4 along with the recording. These activities are built
        // separately, so the result is handed to settings by hand. Settings then starts the main
        // screen with the file's content in the "player" extra.
        assertEquals(4, shadowOf(p).getResultCode());
        shadowOf(s).receiveResult(open, 4, shadowOf(p).getResultIntent());
        Intent back = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("[{\"time\":0,\"tunes\":[1]}]", back.getStringExtra("player"));
        mainScreen.newIntent(back);     // MainActivity is singleTask
        // isPlaying being set shows that the main screen took up the recording.
        assertTrue((Boolean) field(mainScreen.get(), "isPlaying"));

        // A fresh list built after the deletion holds r2 and r3; select-all and a confirmed delete
        // then remove both.
        PlayerListActivity q = Robolectric.buildActivity(PlayerListActivity.class, open).setup().get();
        idle();
        q.findViewById(R.id.selection).performClick();
        q.findViewById(R.id.ly_btn_yes).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(f.get(1).exists());
        assertFalse(f.get(2).exists());
        assertEquals(0, q.<RecyclerView>findViewById(R.id.playerListView).getAdapter().getItemCount());
    }

    /**
     * The up arrow is an ImageButton child of the Toolbar, so every such child is clicked. The
     * icon check fails first if no up arrow was set.
     */
    private static void navigateUp(Activity a) {
        Toolbar t = a.findViewById(R.id.toolbar_more);
        assertNotNull(t.getNavigationIcon());
        for (int i = 0; i < t.getChildCount(); i++) {
            if (t.getChildAt(i) instanceof android.widget.ImageButton) t.getChildAt(i).performClick();
        }
    }

    @Test
    public void metronomeKeepsBpmAndMeasure() throws Exception {
        // The metronome keeps its values in the default preferences, not in the "data" file that
        // settings uses.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        Intent open = clickAndNext(settings(), R.id.tv_metronome);
        Metronome m = Robolectric.buildActivity(Metronome.class, open).setup().get();
        TextView bpm = m.findViewById(R.id.bpmTextView);
        // 120 is the starting tempo when nothing is saved; add raises it by one.
        assertEquals("120", bpm.getText().toString());
        m.findViewById(R.id.add).performClick();
        assertEquals("121", bpm.getText().toString());
        navigateUp(m);     // measure left at its default
        assertTrue(m.isFinishing());
        assertEquals(121, p.getInt("default_bpm", 0));
        assertEquals(4, p.getInt("default_measure", 0));

        m = Robolectric.buildActivity(Metronome.class, open).setup().get();
        bpm = m.findViewById(R.id.bpmTextView);
        assertEquals("121", bpm.getText().toString());
        // The text is set directly and the buttons are pressed at the ends of the range: 500 is
        // expected to stay 500 after add, and 30 to stay 30 after reduce.
        bpm.setText("500");
        m.findViewById(R.id.add).performClick();
        assertEquals("500", bpm.getText().toString());
        bpm.setText("30");
        m.findViewById(R.id.reduce).performClick();
        assertEquals("30", bpm.getText().toString());
        ((RadioGroup) m.findViewById(R.id.bpc)).check(R.id.measure3);
        // The metronome object is reached by reflection, and its isPlaying is called by name.
        Object clicks = field(m, "metronome");
        m.findViewById(R.id.btnPlayStop).performClick();
        assertTrue((Boolean) clicks.getClass().getMethod("isPlaying").invoke(clicks));
        m.findViewById(R.id.btnPlayStop).performClick();
        assertFalse((Boolean) clicks.getClass().getMethod("isPlaying").invoke(clicks));

        View tap = m.findViewById(R.id.actTempo);
        // Three taps 400 ms apart would give 60000 / 400 = 150 bpm. Sleeping can only lengthen the
        // gaps, so the tempo may fall below 150; the lower bound of 60 allows gaps of up to one
        // second.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(400);    // taps read the wall clock
            tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            if (i == 0) assertEquals("30", bpm.getText().toString()); // one tap gives no tempo yet
        }
        int tapped = Integer.parseInt(bpm.getText().toString());
        assertTrue(tapped > 60 && tapped <= 150);
        navigateUp(m);
        assertEquals(3, p.getInt("default_measure", 0));
        assertEquals(tapped, p.getInt("default_bpm", 0));

        // the main screen's metronome starts at the kept tempo
        mainScreen.get().findViewById(R.id.metronome).performClick();
        Object mainClicks = field(mainScreen.get(), "metronome");
        assertEquals(tapped, field(mainClicks, "bpm"));
        mainScreen.get().findViewById(R.id.metronome).performClick();
        assertFalse((Boolean) mainClicks.getClass().getMethod("isPlaying").invoke(mainClicks));

        // With two taps in the same millisecond the test expects 60000, the tempo a 1 ms gap would
        // give.
        TapTempo ticker = new TapTempo();
        ticker.tap();
        assertEquals(0, ticker.getBpm()); // one tap: no tempo
        ticker.taps.add(ticker.taps.get(0)); // a second in the same millisecond
        assertEquals(60000, ticker.getBpm());
    }

    @Test
    public void instructionsOpenAndClose() {
        // Checks only that the help screen opens from its row and that the up arrow finishes it.
        Intent open = clickAndNext(settings(), R.id.instructions_LL);
        InstructionsActivity a = Robolectric.buildActivity(InstructionsActivity.class, open).setup().get();
        navigateUp(a);
        assertTrue(a.isFinishing());
    }
}
