/*
 * Exercises the chord dictionary screen in a landscape configuration. It reaches the screen from
 * the main screen's chord page, browses it by category and shows chords as finger dots on the
 * neck. It also adds chords to the player's list and removes them, then checks that the saved list
 * is read back by the main screen and by later visits. The sound singleton is shared across tests,
 * so it is released after each one.
 */
package com.lordavia.bass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lordavia.bass.sound.FileStorage;
import com.lordavia.bass.sound.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TunsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Write access lets the chord list be saved to the data directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The sound singleton outlives a test, so releasing it keeps one test's loaded sounds from
        // reaching the next.
        SoundManager.getInstance().release();
    }

    /** From the main screen's chord page into the chord dictionary and back with an edited list. */
    @Test
    public void editMyChordsFromTheChordPage() {
        SoundManager.getInstance().load(app, 1);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.chords).performClick();
        idle();
        main.findViewById(R.id.btn_chord).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TunsActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused and stopped, as when another screen covers it, so a later
        // restart and resume replay the return.
        mainController.pause().stop();

        ActivityController<TunsActivity> tunsController = Robolectric.buildActivity(TunsActivity.class, intent).setup();
        TunsActivity tuns = tunsController.get();
        idle();
        // The fragment count checked after this resume guards against a second chord list being
        // added.
        tunsController.pause().resume(); // back from another screen: one chord list still
        idle();
        assertEquals(1, tuns.getSupportFragmentManager().getFragments().size());
        RecyclerView sort = tuns.findViewById(R.id.rv_sort);
        RecyclerView detail = tuns.findViewById(R.id.rv_detail);
        // There are seven categories, and "Minor 7th" is the fifth, at position 4.
        assertEquals(7, sort.getAdapter().getItemCount());
        assertEquals("Minor 7th", ((TextView) sort.getChildAt(4)).getText().toString());

        // A tap on "Minor 7th" brings its header to the top of the chords and highlights it.
        sort.getChildAt(4).performClick();
        idle();
        LinearLayoutManager detailLayout = (LinearLayoutManager) detail.getLayoutManager();
        // Each category before it takes a header row and twelve chords, 13 rows in all, so the
        // header of category 4 sits at 4 × 12 + 4 = 52.
        assertEquals(4 * 12 + 4, detailLayout.findFirstVisibleItemPosition());
        assertEquals("Minor 7th", text(detail, 4 * 12 + 4));
        assertEquals(4, selectedCategory(sort));
        // Scrolling the chords down into "Minor 7th flat5" moves the highlight there.
        detail.scrollBy(0, detail.getChildAt(1).getHeight() * 14);
        idle();
        assertEquals(5, selectedCategory(sort));

        // Tap "Cm7b5": frets G8 D8 A9 E8 with fingers 1 1 2 1.
        int row = 5 * 12 + 5 + 1;
        assertEquals("Cm7b5", text(detail, row));
        detail.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Ball numbers follow dots(): G8 = 7 × 4 + 4 = 32, D8 = 31, A9 = 8 × 4 + 2 = 34 and E8 =
        // 29.
        String cm7b5 = "29=1 31=1 32=1 34=2";
        assertEquals(cm7b5, dots(tuns));

        GridView myChords = tuns.findViewById(R.id.selected_chords_list);
        // The list may already hold entries saved earlier, so counts are taken relative to its
        // starting size.
        int saved = myChords.getAdapter().getCount();
        tuns.findViewById(R.id.add_chord).performClick();
        List<String> names = names(myChords);
        assertEquals(saved + 1, names.size());
        assertEquals("Cm7b5", names.get(saved));

        // A tap on a name of my list shows it; its remove button drops it.
        idle();
        myChords.getChildAt(0).findViewById(R.id.chords_name_textview).performClick();
        assertNotEquals(cm7b5, dots(tuns));
        myChords.getChildAt(saved).findViewById(R.id.chords_name_textview).performClick();
        assertEquals(cm7b5, dots(tuns));
        myChords.getChildAt(0).findViewById(R.id.remove_chords_bt).performClick();
        names.remove(0);
        assertEquals(names, names(myChords));

        tuns.findViewById(R.id.back).performClick();
        assertTrue(tuns.isFinishing());

        // Back on the main screen, the chord page offers exactly that list.
        mainController.restart().resume();
        idle();
        GridView chordPage = main.findViewById(R.id.chordAdapter);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < chordPage.getAdapter().getCount(); i++) {
            offered.add((String) chordPage.getAdapter().getItem(i));
        }
        assertEquals(names, offered);
    }

    /** Dots at both ends of the neck, the mute mark, and a new chord clearing the last one. */
    @Test
    public void fingerDotsCoverTheWholeNeckAndMutedStrings() {
        TunsActivity tuns = Robolectric.buildActivity(TunsActivity.class).setup().get();
        View mute = tuns.findViewById(R.id.nosound);
        // G at fret 22 is the last cell, E at fret 1 the first; D open, A muted.
        tuns.SendMessageValue(new int[]{22, 0, -1, 1}, new int[]{4, 0, 0, 1}, "edge");
        assertEquals("1=1 88=4", dots(tuns));
        assertEquals(View.VISIBLE, mute.getVisibility());
        // The earlier dots and mute mark are cleared: A2 = 4 + 2 = 6 with finger 2, and D2 = 4 + 3
        // = 7 with finger 3.
        tuns.SendMessageValue(new int[]{0, 2, 2, 0}, new int[]{0, 3, 2, 0}, "Em");
        assertEquals("6=2 7=3", dots(tuns));
        assertEquals(View.INVISIBLE, mute.getVisibility());
    }

    /** The list saved on leaving (back button or Back key) is what the next visit reads. */
    @Test
    public void savedListIsReadBack() throws Exception {
        // The file is deleted first, so the screen starts from its default list rather than one a
        // previous test saved.
        File saved = new File(FileStorage.getDataDir(app), "default_chords_list.json");
        saved.delete();
        TunsActivity tuns = Robolectric.buildActivity(TunsActivity.class).setup().get();
        GridView myChords = tuns.findViewById(R.id.selected_chords_list);
        tuns.SendMessageValue(new int[]{5, 5, 7, -1}, new int[]{1, 1, 3, 0}, "D5x");
        tuns.findViewById(R.id.add_chord).performClick();
        List<String> names = names(myChords);
        // The Back key, like the back button, saves the list and finishes the screen.
        tuns.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tuns.isFinishing());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("D5x"));

        TunsActivity again = Robolectric.buildActivity(TunsActivity.class).setup().get();
        GridView list = again.findViewById(R.id.selected_chords_list);
        assertEquals(names, names(list));
        list.getChildAt(names.size() - 1).findViewById(R.id.chords_name_textview).performClick();
        // D5x gives D5 = 4 × 4 + 3 = 19, G5 = 20 and A7 = 6 × 4 + 2 = 26. E is muted, so the mute
        // mark shows.
        assertEquals("19=1 20=1 26=3", dots(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.nosound).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The position must be bound to a view holder; otherwise findViewHolderForAdapterPosition
     * gives null.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    /**
     * Returns the adapter position of the first highlighted visible row, or -1 when no visible row
     * is highlighted.
     */
    private static int selectedCategory(RecyclerView sort) {
        for (int i = 0; i < sort.getChildCount(); i++) {
            if (sort.getChildAt(i).isSelected()) return sort.getChildAdapterPosition(sort.getChildAt(i));
        }
        return -1;
    }

    /** The shown dots as "ballN=finger", in ball order. */
    private static String dots(TunsActivity tuns) {
        // Ball N stands for fret f on string s, with N = (f − 1) × 4 + s and the strings numbered
        // E 1, A 2, D 3, G 4, so 88 balls cover 22 frets. SendMessageValue's arrays run G, D, A,
        // E, and a ball's text is its finger number.
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 88; i++) {
            TextView ball = tuns.findViewById(tuns.getResources().getIdentifier("ball" + i, "id", tuns.getPackageName()));
            if (ball.getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? " " : "").append(i).append('=').append(ball.getText());
        }
        return sb.toString();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Items are read from the adapter, so rows that are not drawn are included too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add((String) grid.getAdapter().getItem(i));
        return names;
    }
}
