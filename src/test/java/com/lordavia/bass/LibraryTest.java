package com.lordavia.bass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lordavia.bass.adapter.FileMenuAdapter;
import com.lordavia.bass.adapter.LocalMusicAdapter;
import com.lordavia.bass.adapter.MainMenuAdapter;
import com.lordavia.bass.adapter.PlayerMenuAdapter;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.common.act.CheckPassage;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * J6-J9: the song, scale-practice, scale-game and chord tabs of the main screen's chooser, run
 * as a user would, and every library asset read through MainActivity's own readers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LibraryTest {
    private static final Class<?>[] TABS = {MainMenuAdapter.class, PlayerMenuAdapter.class,
            FileMenuAdapter.class, LocalMusicAdapter.class};
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        SoundManager.getInstance().load(RuntimeEnvironment.getApplication(), 1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the chooser with "suiji", selects the tab and taps the row. */
    private void choose(int tab, int row) {
        main.findViewById(R.id.suiji).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TabLayout) dialog.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
        ViewPager pager = dialog.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (list.getAdapter().getClass() == TABS[tab]) {
                list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 500, 3000);
                list.findViewHolderForAdapterPosition(row).itemView.performClick();
                idle();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        fail("tab " + tab + " not shown");
    }

    private <T> T field(String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(main);
    }

    private TextView label(int key) {
        return main.findViewById(main.getResources().getIdentifier("check" + key, "id", main.getPackageName()));
    }

    /** Key number -> times played since the last call. */
    private Map<Integer, Integer> played() throws Exception {
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(SoundManager.getInstance());
        Map<Integer, Integer> keys = new TreeMap<>();
        for (int k = 1; k <= 92; k++) {
            int n = shadowOf(pool).getResourcePlaybacks(main.getResources().getIdentifier("acoustic_" + k, "raw", main.getPackageName())).size();
            if (n > 0) keys.put(k, n);
        }
        shadowOf(pool).clearPlayed();
        return keys;
    }

    private static Map<Integer, Integer> counts(List<Integer> keys) {
        Map<Integer, Integer> m = new TreeMap<>();
        for (int k : keys) m.put(k, m.containsKey(k) ? m.get(k) + 1 : 1);
        return m;
    }

    /**
     * Lets timers and worker threads run (real time) while the main looper turns, until done holds
     * or ms pass; returns the running numbers shown meanwhile.
     */
    private List<String> run(long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
        List<String> numbers = new ArrayList<>();
        TextView number = main.findViewById(R.id.example_number);
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.call(); ) {
            Thread.sleep(10);
            idle();
            String n = number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
            if (numbers.isEmpty() || !numbers.get(numbers.size() - 1).equals(n)) numbers.add(n);
        }
        return numbers;
    }

    private static JSONObject asset(String name) throws Exception {
        return new JSONObject(readAsset(name));
    }

    private static String readAsset(String name) throws Exception {
        java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
        byte[] b = new byte[in.available()];
        in.read(b);
        in.close();
        return new String(b);
    }

    private static List<Integer> notes(JSONObject scale, String order, int shift) throws Exception {
        JSONArray a = scale.getJSONArray(order);
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) keys.add(a.getJSONObject(i).getInt("tunes") + shift);
        return keys;
    }

    /** Song keys in time order, end marker left out. */
    private static List<Integer> songKeys(String file) throws Exception {
        JSONArray a = new JSONArray(readAsset(file));
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONArray t = a.getJSONObject(i).getJSONArray("tunes");
            for (int j = 0; j < t.length(); j++) keys.add(t.getInt(j));
        }
        return keys;
    }

    @Test
    public void songPlaysWithItsNumberStopsAndCloses() throws Exception {
        String[] files = {"Smells.json", "ACDC - Highway to Hell.json"};
        int[] rows = {2, 5};
        for (int s = 0; s < 2; s++) {
            choose(0, rows[s]);
            assertEquals(View.VISIBLE, main.findViewById(R.id.indexmusic).getVisibility());
            List<Integer> keys = songKeys(files[s]);
            played();
            main.findViewById(R.id.stopmusic).performClick();
            final int toasts = ShadowToast.shownToastCount();
            List<String> numbers = run(15000, () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(counts(keys), played());
            assertTrue(numbers.toString(), numbers.contains(String.valueOf(keys.size())));
            assertEquals("Playback finished", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, main.findViewById(R.id.example_number).getVisibility());
            // Pressed again while playing, it stops.
            main.findViewById(R.id.stopmusic).performClick();
            run(300, () -> false);
            main.findViewById(R.id.stopmusic).performClick();
            played();
            run(600, () -> false);
            assertEquals(new TreeMap<Integer, Integer>(), played());
            main.findViewById(R.id.music_close).performClick();
            assertEquals(View.GONE, main.findViewById(R.id.indexmusic).getVisibility());
        }
    }

    /** Taps key stnN where it is on screen, as a finger would. */
    private void tap(int key) {
        View stn = main.findViewById(main.getResources().getIdentifier("stn" + key, "id", main.getPackageName()));
        int[] at = new int[2];
        stn.getLocationInWindow(at);
        float x = at[0] + stn.getWidth() / 2f, y = at[1] + stn.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        main.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        main.dispatchTouchEvent(up);
        idle();
    }

    /** Taps row "position" on the location screen that intent opens, then its back view. */
    private Intent pickLocation(Intent intent, int position) {
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.location_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 3000);
        View row = list.findViewHolderForAdapterPosition(position - 2).itemView;
        assertEquals("Fret " + position, ((TextView) row.findViewById(R.id.location_name)).getText().toString());
        row.performClick();
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }

    /** Opens the screen main started last, lets pick() act on it and hands its result back. */
    private void returnFrom(Intent started, Intent result) {
        controller.pause();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        controller.resume();
        idle();
    }

    private void assertLabels(List<Integer> keys, int visibility) {
        for (int k : keys) assertEquals("check" + k, visibility, label(k).getVisibility());
    }

    @Test
    public void passagePickedInCheckPassagePlaysAloneAndAgain() throws Exception {
        String[] files = {"Axel F.json", "Auld Lang Syne.json"};
        for (int s = 0; s < 2; s++) {
            choose(0, 14 - s);
            List<Integer> keys = songKeys(files[s]);
            main.findViewById(R.id.check_passage).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(CheckPassage.class.getName(), started.getComponent().getClassName());
            assertEquals(keys.size(), started.getIntExtra("check_number", 0));
            CheckPassage check = Robolectric.buildActivity(CheckPassage.class, started).setup().get();
            ((NumberPicker) check.findViewById(R.id.passage_begin)).setValue(3 + s);
            ((NumberPicker) check.findViewById(R.id.passage_end)).setValue(5 + s);
            check.findViewById(R.id.passage_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
            returnFrom(started, shadowOf(check).getResultIntent());
            played();
            for (int again = 0; again < 2; again++) {
                final int toasts = ShadowToast.shownToastCount();
                main.findViewById(R.id.stopmusic).performClick();
                List<String> numbers = run(10000, () -> ShadowToast.shownToastCount() > toasts);
                assertEquals(counts(keys.subList(2 + s, 5 + s)), played());
                assertTrue(numbers.toString(), numbers.contains(String.valueOf(4 + s)));
                assertFalse(numbers.toString(), numbers.contains(String.valueOf(6 + s)));
            }
            main.findViewById(R.id.music_close).performClick();
        }
    }

    @Test
    public void scalePracticeShowsPlaysHidesAndMoves() throws Exception {
        String[] names = {"Blues", "Minor Pentatonic"};
        int[] rows = {1, 20};
        for (int s = 0; s < 2; s++) {
            choose(1, rows[s]);
            assertEquals(View.VISIBLE, main.findViewById(R.id.scale).getVisibility());
            assertEquals(names[s], ((TextView) main.findViewById(R.id.scale_name)).getText().toString());
            JSONObject scale = asset(names[s] + ".json");
            List<Integer> keys = notes(scale, "zhengxu", 0);
            assertLabels(keys, View.VISIBLE);
            played();
            main.findViewById(R.id.scale_play).performClick();
            run(10000, () -> !this.<Boolean>field("isScalePlaying"));
            assertEquals(counts(keys), played());
            // The open button: the second press hides the labels, the third shows them.
            // (The first press after the scale opens may find the labels already shown.)
            main.findViewById(R.id.scale_open).performClick();
            if (label(keys.get(0)).getVisibility() == View.VISIBLE) main.findViewById(R.id.scale_open).performClick();
            assertLabels(keys, View.GONE);
            main.findViewById(R.id.scale_open).performClick();
            assertLabels(keys, View.VISIBLE);
            main.findViewById(R.id.scale_location).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(14, started.getIntExtra("location_check", 0));
            returnFrom(started, pickLocation(started, 10 + s));
            List<Integer> moved = notes(scale, "zhengxu", 10 + s - scale.getInt("location"));
            assertLabels(moved, View.VISIBLE);
            assertEquals(View.GONE, label(keys.get(0)).getVisibility());
            main.findViewById(R.id.scale_play).performClick();
            run(10000, () -> !this.<Boolean>field("isScalePlaying"));
            assertEquals(counts(moved), played());
            main.findViewById(R.id.scale_close).performClick();
            assertLabels(moved, View.GONE);
        }
    }

    private void tapAll(List<Integer> keys) {
        for (int k : keys) tap(k);
    }

    private Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(id));
        return dialog;
    }

    @Test
    public void scaleGameAsksNotesInTurnAndAnswersRightAndWrong() throws Exception {
        choose(2, 20);
        TextView name = main.findViewById(R.id.scalegame_name);
        assertEquals("Minor Pentatonic", name.getText().toString());
        JSONObject scale = asset("Minor Pentatonic.json");
        List<Integer> keys = notes(scale, "zhengxu", 0);
        assertEquals(View.VISIBLE, label(keys.get(0)).getVisibility());
        assertNotEquals(View.VISIBLE, label(keys.get(1)).getVisibility());
        tapAll(keys);
        dialogWith(R.id.scale_dialog_again).findViewById(R.id.scale_dialog_again).performClick();
        assertEquals(View.VISIBLE, label(keys.get(0)).getVisibility());
        // A wrong second note: the result dialog names the right notes and the ones played.
        tap(keys.get(0));
        tap(keys.get(0) + 2);
        Dialog result = dialogWith(R.id.scale_dialog_cancel);
        assertEquals("c2  D2  f2  g2  A2  c3  ", ((TextView) result.findViewById(R.id.correct_check)).getText().toString());
        assertEquals("c2  d2  ", ((TextView) result.findViewById(R.id.you_check)).getText().toString());
        result.findViewById(R.id.scale_dialog_cancel).performClick();
        assertFalse(result.isShowing());
        tapAll(keys);
        dialogWith(R.id.scale_dialog_next).findViewById(R.id.scale_dialog_next).performClick();
        assertEquals("Mixolydian mode", name.getText().toString());
        List<Integer> next = notes(asset("Mixolydian mode.json"), "zhengxu", 0);
        assertEquals(View.VISIBLE, label(next.get(0)).getVisibility());
        // See answer plays the right notes, then brings the success dialog.
        tap(next.get(1));
        played();
        dialogWith(R.id.scale_dialog_see).findViewById(R.id.scale_dialog_see).performClick();
        run(10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.scale_dialog_next) != null);
        assertEquals(counts(next), played());
        dialogWith(R.id.scale_dialog_again).findViewById(R.id.scale_dialog_again).performClick();
        // Close ends the game.
        tap(next.get(1));
        dialogWith(R.id.scale_dialog_close).findViewById(R.id.scale_dialog_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.indexscale).getVisibility());
        assertEquals(View.GONE, label(next.get(0)).getVisibility());
    }

    @Test
    public void orderAndLocationScreensChangeWhatTheGameAsks() throws Exception {
        String[] names = {"Insen", "Dorian mode"};
        int[] rows = {11, 3};
        String[] orders = {"zhengxu", "daoxu", "zhengxudaoxu", "daoxuzhengxu"};
        int[] rowIds = {R.id.up_tone, R.id.drop_tone, R.id.up_drop_tone, R.id.drop_up_tone};
        for (int s = 0; s < 2; s++) {
            choose(2, rows[s]);
            JSONObject scale = asset(names[s] + ".json");
            int order;
            for (order = 1 + s; order < 4; order += 2) {
                main.findViewById(R.id.scalegame_order).performClick();
                Intent started = shadowOf(main).getNextStartedActivity();
                ToneActivity tone = Robolectric.buildActivity(ToneActivity.class, started).setup().get();
                tone.findViewById(rowIds[order]).performClick();
                tone.findViewById(R.id.back).performClick();
                returnFrom(started, shadowOf(tone).getResultIntent());
                List<Integer> keys = notes(scale, orders[order], 0);
                assertEquals(View.VISIBLE, label(keys.get(0)).getVisibility());
                tapAll(keys);
                dialogWith(R.id.scale_dialog_again).findViewById(R.id.scale_dialog_again).performClick();
            }
            main.findViewById(R.id.scalegame_location).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(8, started.getIntExtra("location_check", 0));
            returnFrom(started, pickLocation(started, 4 + 10 * s));
            List<Integer> keys = notes(scale, orders[order - 2], 4 + 10 * s - scale.getInt("location"));
            assertEquals(View.VISIBLE, label(keys.get(0)).getVisibility());
            tapAll(keys);
            dialogWith(R.id.scale_dialog_next);
        }
    }

    @Test
    public void chordNotesShowPlayAndMove() throws Exception {
        String[] names = {"Major", "Minor 7th flat5"};
        int[] rows = {0, 3};
        for (int s = 0; s < 2; s++) {
            choose(3, rows[s]);
            assertEquals(View.VISIBLE, this.<View>field("chordPanel").getVisibility());
            assertEquals(names[s], ((TextView) main.findViewById(R.id.chord_name)).getText().toString());
            JSONObject chord = asset(names[s] + ".json");
            List<Integer> keys = notes(chord, "zhengxu", 0);
            assertLabels(keys, View.VISIBLE);
            final View play = main.findViewById(R.id.chord_play);
            for (int moved = 0; moved < 2; moved++) {
                played();
                play.performClick();
                assertFalse(play.isClickable());
                run(5000, play::isClickable);
                assertEquals(counts(keys), played());
                if (moved == 1) break;
                main.findViewById(R.id.chord_location).performClick();
                Intent started = shadowOf(main).getNextStartedActivity();
                returnFrom(started, pickLocation(started, 3 + 13 * s));
                assertLabels(keys, View.GONE);
                keys = notes(chord, "zhengxu", 3 + 13 * s - chord.getInt("location"));
                assertLabels(keys, View.VISIBLE);
            }
            main.findViewById(R.id.chord_close).performClick();
            assertEquals(View.GONE, this.<View>field("chordPanel").getVisibility());
        }
    }
}
