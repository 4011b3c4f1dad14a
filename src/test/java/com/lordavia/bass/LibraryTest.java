/*
 * Drives MainActivity through its chooser dialog and checks, through Robolectric's SoundPool
 * shadow, which key sounds actually play, which hint labels show and which dialogs and numbers
 * appear. The song, scale, game and chord tests each pick rows from one tab and compare the
 * results with the same asset JSON the screen reads. The location, order and passage screens are
 * built from the intents MainActivity starts, and their results are handed back with returnFrom.
 * The last two tests reach private readers and fields by reflection to check every asset at every
 * location, and the names of all 92 keys.
 */
package com.lordavia.bass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lordavia.bass.adapter.FileMenuAdapter;
import com.lordavia.bass.adapter.LocalMusicAdapter;
import com.lordavia.bass.adapter.MainMenuAdapter;
import com.lordavia.bass.adapter.PlayerMenuAdapter;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.bass.utils.TuneNote;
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
import java.util.*;

/**
 * The song, scale-practice, scale-game and chord tabs of the main screen's chooser, run
 * as a user would, and every library asset read through MainActivity's own readers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LibraryTest {
    /**
     * Indexed by tab position. The adapter class tells which pager child holds that tab's list, so
     * choose does not depend on child order.
     */
    private static final Class<?>[] TABS = {MainMenuAdapter.class, PlayerMenuAdapter.class,
            FileMenuAdapter.class, LocalMusicAdapter.class};
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Loaded before the activity so that key taps and playback have sounds, and so that
        // played() finds the pool it inspects.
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
        click(R.id.suiji);
        idle();
        // The chooser is the most recent dialog, opened by the click above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TabLayout) dialog.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
        ViewPager pager = dialog.findViewById(R.id.pager);
        // The pager holds only the pages it has created, so the selected tab's list is found by
        // its adapter class. If selecting the tab did not create it, the test fails below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (list.getAdapter().getClass() == TABS[tab]) {
                row(list, row).performClick();
                idle();
                // Tapping a row must load it and close the chooser.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        fail("tab " + tab + " not shown");
    }

    private static View row(RecyclerView list, int position) {
        // No real window lays the list out, so it is measured and laid out by hand at 500 by 3000
        // px, tall enough for the rows these tests use. A row outside the laid-out area has no
        // holder, and the call fails with a null pointer.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Field f(String name) throws Exception {
        // Opens private MainActivity fields to the tests; a renamed field throws
        // NoSuchFieldException.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private <T> T field(String name) throws Exception {
        // Unchecked: the caller names the type, and a wrong type fails at the caller's assignment.
        return (T) f(name).get(main);
    }

    private int res(String name, String type) {
        // Looks a resource up by name; returns 0 when no resource of that name and type exists.
        return main.getResources().getIdentifier(name, type, main.getPackageName());
    }

    /** Visibility of the hint label of key. */
    private int hint(int key) {
        // The hint labels have ids check1 to check92, one per key.
        return main.findViewById(res("check" + key, "id")).getVisibility();
    }

    /** Key number -> times played since the last call. */
    private Map<Integer, Integer> played() throws Exception {
        // Reads the private soundPool so the shadow's playback log can be queried per raw
        // resource, acoustic_1 to acoustic_92.
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(SoundManager.getInstance());
        Map<Integer, Integer> keys = new TreeMap<>();
        for (int k = 1; k <= 92; k++) {
            int n = shadowOf(pool).getResourcePlaybacks(res("acoustic_" + k, "raw")).size();
            // Keys never played are left out, so an empty map means silence.
            if (n > 0) keys.put(k, n);
        }
        // Clearing makes each call report only what played since the previous call. Tests call it
        // once beforehand to discard earlier sounds.
        shadowOf(pool).clearPlayed();
        return keys;
    }

    private static Map<Integer, Integer> counts(List<Integer> keys) {
        Map<Integer, Integer> m = new TreeMap<>();
        // Counts each key: [5, 7, 5] gives {5=2, 7=1}, the same shape played() returns.
        for (int k : keys) m.put(k, m.containsKey(k) ? m.get(k) + 1 : 1);
        return m;
    }

    /** Runs timers and threads (real time) and the main looper until done or ms; returns the numbers shown. */
    private List<String> run(long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
        List<String> numbers = new ArrayList<>();
        TextView number = main.findViewById(R.id.example_number);
        // done is checked before each sleep, so a condition already true returns an empty list.
        // Otherwise 10 ms of real time lets timer and worker threads run, and idle then runs what
        // they posted to the main thread.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !done.call(); ) {
            Thread.sleep(10);
            idle();
            String n = number.getVisibility() == VISIBLE ? number.getText().toString() : "";
            // Only changes are kept, and a hidden number reads as empty: showing 1, 1, 2 and then
            // hiding gives [1, 2, ""].
            if (numbers.isEmpty() || !numbers.get(numbers.size() - 1).equals(n)) numbers.add(n);
        }
        return numbers;
    }

    private JSONObject asset(String name) throws Exception {
        return new JSONObject(text(name));
    }

    private String text(String asset) throws Exception {
        // Decoded with the platform default charset.
        return new String(main.getAssets().open(asset).readAllBytes());
    }

    private static List<Integer> notes(JSONObject scale, String order, int shift) throws Exception {
        JSONArray a = scale.getJSONArray(order);
        List<Integer> keys = new ArrayList<>();
        // Each entry of the named array holds one key in "tunes". shift moves every key by the
        // same amount, as a location change does.
        for (int i = 0; i < a.length(); i++) keys.add(a.getJSONObject(i).getInt("tunes") + shift);
        return keys;
    }

    /** Song keys in time order (one a time), end marker left out. */
    private List<Integer> songKeys(String file) throws Exception {
        JSONArray a = new JSONArray(text(file));
        List<Integer> keys = new ArrayList<>();
        // Takes the first key of each event and stops before the last entry, which is the end
        // marker.
        for (int i = 0; i < a.length() - 1; i++) keys.add(a.getJSONObject(i).getJSONArray("tunes").getInt(0));
        return keys;
    }

    /** Presses play and waits for the end toast; returns the running numbers shown. */
    private List<String> play() throws Exception {
        // The end toast is detected by the toast count rising above this baseline.
        final int toasts = ShadowToast.shownToastCount();
        click(R.id.stopmusic);
        // The stopmusic view starts playback; the whole song is given up to 15 s.
        List<String> numbers = run(15000, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Playback finished", ShadowToast.getTextOfLatestToast());
        // The running number is hidden once playback ends.
        assertEquals(GONE, shown(R.id.example_number));
        return numbers;
    }

    @Test
    public void songPlaysWithItsNumberStopsAndItsPassagePlaysAloneAgain() throws Exception {
        // Two songs from the song tab, with their list rows.
        String[] files = {"Smells.json", "Axel F.json"};
        int[] rows = {2, 14};
        for (int s = 0; s < 2; s++) {
            choose(0, rows[s]);
            assertEquals(VISIBLE, shown(R.id.indexmusic));
            List<Integer> keys = songKeys(files[s]);
            // Discards sounds made while loading.
            played();
            List<String> numbers = play();
            // Every key of the song must sound exactly as often as the file lists it.
            assertEquals(counts(keys), played());
            // The running number must reach the event count, so the last event was shown.
            assertTrue(numbers.toString(), numbers.contains(String.valueOf(keys.size())));
            // Pressed again while playing, it stops.
            click(R.id.stopmusic);
            // After 300 ms of playback the second press must stop it, and nothing may sound in the
            // following 600 ms.
            run(300, () -> false);
            click(R.id.stopmusic);
            played();
            run(600, () -> false);
            assertEquals(new TreeMap<Integer, Integer>(), played());
            // The passage picked in CheckPassage: events 3+s..5+s.
            click(R.id.check_passage);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(CheckPassage.class.getName(), started.getComponent().getClassName());
            // The main screen passes its event count as the pickers' upper bound.
            assertEquals(keys.size(), started.getIntExtra("check_number", 0));
            CheckPassage check = Robolectric.buildActivity(CheckPassage.class, started).setup().get();
            // Typed rather than set, so the OK button's clearFocus is what commits the values.
            type(check, R.id.passage_begin, 3 + s);
            type(check, R.id.passage_end, 5 + s);
            check.findViewById(R.id.passage_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
            returnFrom(started, shadowOf(check).getResultIntent());
            played();
            for (int again = 0; again < 2; again++) {
                numbers = play();
                // For s = 0, begin 3 and end 5 select events 3, 4 and 5, which are list indexes 2
                // to 4, hence subList(2, 5). The passage is played twice to show it stays selected
                // after it ends.
                assertEquals(counts(keys.subList(2 + s, 5 + s)), played());
                // The middle event's number shows, and the one after the passage end never does.
                assertTrue(numbers.toString(), numbers.contains(String.valueOf(4 + s)));
                assertFalse(numbers.toString(), numbers.contains(String.valueOf(6 + s)));
            }
            click(R.id.music_close);
            // Closing hides the song panel before the next song is chosen.
            assertEquals(GONE, shown(R.id.indexmusic));
        }
    }

    /** Types a number into a picker's text field, as the keyboard does, and leaves it focused. */
    private static void type(Activity screen, int picker, int value) {
        // Finds the picker's inner EditText and types into it. NumberPicker reads typed text only
        // when that field loses focus.
        NumberPicker numbers = screen.findViewById(picker);
        for (int i = 0; i < numbers.getChildCount(); i++) {
            if (numbers.getChildAt(i) instanceof EditText) {
                EditText field = (EditText) numbers.getChildAt(i);
                assertTrue(field.requestFocus());
                field.setText(String.valueOf(value));
            }
        }
    }

    private void tap(int key) {
        Touch.key(main, key);
    }

    /** Taps row "position" on the location screen that intent opens, then its back view. */
    private Intent pickLocation(Intent intent, int position) {
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        // The list starts at fret 2, so fret n is adapter position n - 2. The label check guards
        // that mapping.
        View row = row((RecyclerView) screen.findViewById(R.id.location_recycler), position - 2);
        assertEquals("Fret " + position, ((TextView) row.findViewById(R.id.location_name)).getText().toString());
        row.performClick();
        // The back view finishes the screen with the picked row in its result.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }

    /** Hands a screen's result back to the main screen, which was paused meanwhile. */
    private void returnFrom(Intent started, Intent result) {
        // Paused before and resumed after, as the system does around onActivityResult, so code
        // that runs on resume sees the new values.
        controller.pause();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        controller.resume();
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void press(int button) {
        // Taps a button in the current dialog after checking that the dialog is showing and holds
        // that button.
        dialogWith(button).findViewById(button).performClick();
    }

    private void assertLabels(List<Integer> keys, int visibility) {
        // Failure messages name the label, for example check17.
        for (int k : keys) assertEquals("check" + k, visibility, hint(k));
    }

    @Test
    public void scalePracticeShowsPlaysHidesAndMoves() throws Exception {
        String[] names = {"Blues", "Minor Pentatonic"};
        // Two scales from the scale tab, with their rows.
        int[] rows = {1, 20};
        for (int s = 0; s < 2; s++) {
            choose(1, rows[s]);
            assertEquals(VISIBLE, shown(R.id.scale));
            assertEquals(names[s], text(R.id.scale_name));
            JSONObject scale = asset(names[s] + ".json");
            // At its own location, the scale's keys are the entries of its "zhengxu" array,
            // unshifted, and their labels show.
            List<Integer> keys = notes(scale, "zhengxu", 0);
            assertLabels(keys, VISIBLE);
            played();
            click(R.id.scale_play);
            // Playback ends when the private isScalePlaying flag drops; the wait is capped at 10
            // s.
            run(10000, () -> !this.<Boolean>field("isScalePlaying"));
            // Each scale key must sound as often as it is listed.
            assertEquals(counts(keys), played());
            // The open button: the second press hides the labels, the third shows them.
            // (The first press after the scale opens may find the labels already shown.)
            click(R.id.scale_open);
            if (hint(keys.get(0)) == VISIBLE) click(R.id.scale_open);
            assertLabels(keys, GONE);
            click(R.id.scale_open);
            assertLabels(keys, VISIBLE);
            click(R.id.scale_location);
            Intent started = shadowOf(main).getNextStartedActivity();
            // The scale panel passes 14 as the location_check extra.
            assertEquals(14, started.getIntExtra("location_check", 0));
            returnFrom(started, pickLocation(started, 10 + s));
            // Moving to fret L shifts every key by L minus the file's own location. A file at
            // location 5 moved to fret 10 adds 5 to each key.
            List<Integer> moved = notes(scale, "zhengxu", 10 + s - scale.getInt("location"));
            assertLabels(moved, VISIBLE);
            // After the move, the old first key's label is hidden.
            assertEquals(GONE, hint(keys.get(0)));
            click(R.id.scale_play);
            run(10000, () -> !this.<Boolean>field("isScalePlaying"));
            assertEquals(counts(moved), played());
            click(R.id.scale_close);
            // Closing hides the moved labels.
            assertLabels(moved, GONE);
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
        // Row 20 of the game tab.
        choose(2, 20);
        TextView name = main.findViewById(R.id.scalegame_name);
        assertEquals("Minor Pentatonic", name.getText().toString());
        JSONObject scale = asset("Minor Pentatonic.json");
        List<Integer> keys = notes(scale, "zhengxu", 0);
        // Only the first note's label shows as the prompt; the next note's label stays hidden.
        assertEquals(VISIBLE, hint(keys.get(0)));
        assertNotEquals(VISIBLE, hint(keys.get(1)));
        // Tapping the whole scale in order brings the success dialog. Its again button restarts
        // the game with the first prompt.
        tapAll(keys);
        press(R.id.scale_dialog_again);
        assertEquals(VISIBLE, hint(keys.get(0)));
        // A wrong second note: the result dialog names the right notes and the ones played.
        tap(keys.get(0));
        // The second tap is two keys past the first note.
        tap(keys.get(0) + 2);
        Dialog result = dialogWith(R.id.scale_dialog_cancel);
        // The result dialog lists every expected note, then the notes played so far, each name
        // followed by two spaces.
        assertEquals("c2  D2  f2  g2  A2  c3  ", ((TextView) result.findViewById(R.id.correct_check)).getText().toString());
        assertEquals("c2  d2  ", ((TextView) result.findViewById(R.id.you_check)).getText().toString());
        // Cancel only closes the dialog. The game goes on, and tapping the whole scale again
        // succeeds.
        result.findViewById(R.id.scale_dialog_cancel).performClick();
        assertFalse(result.isShowing());
        tapAll(keys);
        // Next moves on to the following scale.
        press(R.id.scale_dialog_next);
        assertEquals("Mixolydian mode", name.getText().toString());
        List<Integer> next = notes(asset("Mixolydian mode.json"), "zhengxu", 0);
        assertEquals(VISIBLE, hint(next.get(0)));
        // See answer plays the right notes, then brings the success dialog.
        tap(next.get(1));
        played();
        // A wrong first tap brings the result dialog. Its see-answer button replays the right
        // notes, and the wait ends once the latest dialog has a next button.
        press(R.id.scale_dialog_see);
        run(10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.scale_dialog_next) != null);
        assertEquals(counts(next), played());
        press(R.id.scale_dialog_again);
        // Close ends the game.
        tap(next.get(1));
        // After again, a wrong first tap brings a dialog with a close button. Close ends the game
        // and hides the panel and its prompt.
        press(R.id.scale_dialog_close);
        assertEquals(GONE, shown(R.id.indexscale));
        assertEquals(GONE, hint(next.get(0)));
    }

    @Test
    public void orderAndLocationScreensChangeWhatTheGameAsks() throws Exception {
        // Two scales from the game tab. orders holds the JSON array name for each order index the
        // order screen sets, and rowIds holds that screen's row for the same index.
        String[] names = {"Insen", "Dorian mode"};
        int[] rows = {11, 3};
        String[] orders = {"zhengxu", "daoxu", "zhengxudaoxu", "daoxuzhengxu"};
        int[] rowIds = {R.id.up_tone, R.id.drop_tone, R.id.up_drop_tone, R.id.drop_up_tone};
        for (int s = 0; s < 2; s++) {
            choose(2, rows[s]);
            JSONObject scale = asset(names[s] + ".json");
            int order;
            // For s = 0 orders 1 and 3 are tried, for s = 1 only order 2. The loop leaves order
            // two past the last one tried.
            for (order = 1 + s; order < 4; order += 2) {
                click(R.id.scalegame_order);
                Intent started = shadowOf(main).getNextStartedActivity();
                ToneActivity tone = Robolectric.buildActivity(ToneActivity.class, started).setup().get();
                tone.findViewById(rowIds[order]).performClick();
                tone.findViewById(R.id.back).performClick();
                returnFrom(started, shadowOf(tone).getResultIntent());
                List<Integer> keys = notes(scale, orders[order], 0);
                // After the order screen returns, the prompt is the first key of that order's
                // array.
                assertEquals(VISIBLE, hint(keys.get(0)));
                tapAll(keys);
                press(R.id.scale_dialog_again);
            }
            click(R.id.scalegame_location);
            Intent started = shadowOf(main).getNextStartedActivity();
            // The game passes 8 as location_check.
            assertEquals(8, started.getIntExtra("location_check", 0));
            returnFrom(started, pickLocation(started, 4 + 10 * s));
            // The last order chosen stays in force after the move. order - 2 is 3 for s = 0 and 2
            // for s = 1, at fret 4 or 14.
            List<Integer> keys = notes(scale, orders[order - 2], 4 + 10 * s - scale.getInt("location"));
            assertEquals(VISIBLE, hint(keys.get(0)));
            tapAll(keys);
            // Tapping the whole shifted scale must bring the success dialog.
            dialogWith(R.id.scale_dialog_next);
        }
    }

    @Test
    public void chordNotesShowPlayAndMove() throws Exception {
        String[] names = {"Major", "Minor 7th flat5"};
        // Two chords from the chord tab, rows 0 and 3.
        int[] rows = {0, 3};
        for (int s = 0; s < 2; s++) {
            choose(3, rows[s]);
            // chordPanel is private and read by reflection.
            assertEquals(VISIBLE, this.<View>field("chordPanel").getVisibility());
            assertEquals(names[s], text(R.id.chord_name));
            JSONObject chord = asset(names[s] + ".json");
            List<Integer> keys = notes(chord, "zhengxu", 0);
            assertLabels(keys, VISIBLE);
            final View play = main.findViewById(R.id.chord_play);
            for (int moved = 0; moved < 2; moved++) {
                played();
                play.performClick();
                // The play view is not clickable while the chord sounds; it becoming clickable
                // again marks the end.
                assertFalse(play.isClickable());
                run(5000, play::isClickable);
                assertEquals(counts(keys), played());
                // Each chord is played at its own location, then once more after a single move.
                if (moved == 1) break;
                click(R.id.chord_location);
                Intent started = shadowOf(main).getNextStartedActivity();
                // Frets 3 and 16.
                returnFrom(started, pickLocation(started, 3 + 13 * s));
                // The unmoved keys' labels are hidden before the shifted ones show.
                assertLabels(keys, GONE);
                keys = notes(chord, "zhengxu", 3 + 13 * s - chord.getInt("location"));
                assertLabels(keys, VISIBLE);
            }
            click(R.id.chord_close);
            assertEquals(GONE, this.<View>field("chordPanel").getVisibility());
        }
    }

    /** Pitch of key k in semitones (E string open = 28): open strings G D A E, then 22 frets each. */
    private static int pitch(int k) {
        // Key 4 is the open E at 28. Key 5 is fret 1 of G: 43 + 1 = 44. Key 27 is fret 1 of D: (27
        // - 5) / 22 = 1 and 22 % 22 + 1 = 1, so pitch 39. Key 92 is fret 22 of E, pitch 50. Keys 1
        // to 92 are the four open strings and 88 fretted positions.
        int[] open = {43, 38, 33, 28};
        return k <= 4 ? open[k - 1] : open[(k - 5) / 22] + (k - 5) % 22 + 1;
    }

    /** The file's notes in order as MainActivity's readAssetText and parseTuneJson read them. */
    private List<Integer> parse(String file, int order, int offset) throws Exception {
        // Clears the list that parseTuneJson appends to, so each call returns only this file's
        // keys. The copy keeps later calls from changing earlier results.
        List<Integer> tunes = field("tuneIndexes");
        tunes.clear();
        // playOrder and locationOffset are set first because the parser reads them.
        f("playOrder").setInt(main, order);
        f("locationOffset").setInt(main, offset);
        Method read = MainActivity.class.getDeclaredMethod("readAssetText", String.class);
        Method parse = MainActivity.class.getDeclaredMethod("parseTuneJson", String.class);
        read.setAccessible(true);
        parse.setAccessible(true);
        // Runs the same read and parse steps MainActivity uses, through reflection. An exception
        // inside arrives wrapped in InvocationTargetException.
        parse.invoke(main, read.invoke(main, file));
        return new ArrayList<>(tunes);
    }

    @Test
    public void everyAssetLoadsThroughMainActivityAndStaysOnTheKeyboardAtEveryLocation() throws Exception {
        // Songs: each of the 15 list rows, as the chooser loads it.
        for (int i = 0; i < 15; i++) {
            // Loads song list row i, as the chooser does.
            main.playSongByIndex(i);
            Map<Long, List<TuneNote>> song = field("recordings");
            List<Long> times = field("timeList");
            // Each song has more than four entries, and the private checkNumber equals all entries
            // minus the end marker.
            assertTrue("song " + i, song.size() > 4 && song.size() - 1 == this.<Integer>field("checkNumber"));
            for (int t = 0; t < times.size(); t++) {
                // Times are at least 1 and strictly rising, with one entry per time.
                assertTrue("song " + i, times.get(t) >= 1 && (t == 0 || times.get(t) > times.get(t - 1)));
                List<TuneNote> notes = song.get(times.get(t));
                // Only the last entry is empty, as the end marker.
                assertEquals("song " + i + " end marker", t == times.size() - 1, notes.isEmpty());
                // Loaded indexes run from 2 to 93, one above the keys 1 to 92.
                for (TuneNote n : notes) assertTrue("song " + i, n.getIndex() >= 2 && n.getIndex() <= 93);
            }
        }
        // Scales (4 orders) and chords (ascending only), at their own location and at every one
        // the location screen offers.
        List<String> files = new ArrayList<>();
        // Scale files come first, then chord files, so the first 24 files are the ones checked
        // with four orders.
        for (String n : this.<String[]>field("scaleNames")) files.add(n + ".json");
        for (String n : this.<String[]>field("chordNames")) files.add(n + ".json");
        for (int f = 0; f < files.size(); f++) {
            String file = files.get(f);
            // Offset 100 is the reading this test takes as the file's own location. The call also
            // sets locationBase, which is read next.
            List<Integer> up = parse(file, 0, 100);
            int base = field("locationBase");
            // Each file has at least three notes and a base from 2 to 19.
            assertTrue(file, up.size() >= 3 && base >= 2 && base <= 19);
            // Pitch must strictly rise along order 0.
            for (int n = 1; n < up.size(); n++) assertTrue(file, pitch(up.get(n)) > pitch(up.get(n - 1)));
            List<Integer> down = new ArrayList<>(up);
            Collections.reverse(down);
            List<List<Integer>> orders = new ArrayList<>(Arrays.asList(up));
            if (f < 24) {
                // Each of these files spans one octave: 12 semitones from the first note to the
                // last.
                assertEquals(file, 12, pitch(up.get(up.size() - 1)) - pitch(up.get(0)));
                List<Integer> upDown = new ArrayList<>(up), downUp = new ArrayList<>(down);
                // Going up and then down shares the top note once. For [a, b, c], upDown is [a, b,
                // c, b, a] and downUp is [c, b, a, b, c].
                upDown.addAll(down.subList(1, down.size()));
                downUp.addAll(up.subList(1, up.size()));
                orders.addAll(Arrays.asList(down, upDown, downUp));
            }
            for (int order = 0; order < orders.size(); order++) {
                // Order n must read as the n-th reference sequence.
                assertEquals(file + " order " + order, orders.get(order), parse(file, order, 100));
                for (int location = 2; location <= 18; location++) {
                    // Moving to location L offsets the keys by L minus base; base 5 at location 2
                    // gives -3. Every shifted key must stay within 1 to 92.
                    for (int key : parse(file, order, location - base)) {
                        assertTrue(file + " at " + location, key >= 1 && key <= 92);
                    }
                }
            }
        }
    }

    @Test
    public void noteNamesNameEveryKeysPitch() throws Exception {
        String[] names = field("noteNames");
        for (int k = 1; k <= 92; k++) {
            // names[k - 1] is the letter at pitch mod 12 followed by pitch / 12 - 1. Key 4, pitch
            // 28, gives index 4, 'e', and octave 1: "e1". Key 5, pitch 44, gives index 8, 'G', and
            // octave 2: "G2".
            assertEquals("key " + k, "cCdDefFgGaAb".charAt(pitch(k) % 12) + "" + (pitch(k) / 12 - 1), names[k - 1]);
        }
    }
}
