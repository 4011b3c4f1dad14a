/*
 * Writes a hand-built MIDI file named text.mid into the app's storage directory and starts
 * TextActivity, which is expected to parse the file during setup. It should log one line per event
 * of the first track under the tag "test". The helpers assemble the bytes and chunks, and the
 * first test compares the whole log. The second test feeds non-MIDI bytes, then checks for the
 * error message on System.err and for an empty log.
 */
package com.lordavia.bass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordavia.bass.sound.FileStorage;
import com.lordavia.common.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Keeps only the low eight bits of each value, so callers can pass shifted ints without
     * masking them.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /**
     * Writes a chunk in the MIDI layout: four ASCII id bytes, the data length as a big-endian
     * 32-bit count, and then the data.
     */
    private static void chunk(ByteArrayOutputStream out, String id, byte[] data) throws IOException {
        out.write(id.getBytes("US-ASCII"));
        // Through bytes(), each shift leaves its low byte, which gives the four length bytes from
        // high to low; a length of 130 becomes 0, 0, 0, 130.
        out.write(bytes(data.length >>> 24, data.length >>> 16, data.length >>> 8, data.length));
        out.write(data);
    }

    private static void writeTextMid(byte[] content) throws IOException {
        File dir = new File(FileStorage.getStorageDir(MyApp.getContext()));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "text.mid"))) {
            out.write(content);
        }
    }

    /**
     * Collects only messages logged under the tag "test", in the order they were logged.
     */
    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) lines.add(item.msg);
        return lines;
    }

    /** Every event of the first track is logged in order, each telling its kind. */
    @Test
    public void logsEveryEventOfFirstTrack() throws IOException {
        ByteArrayOutputStream track0 = new ByteArrayOutputStream();
        // The three tempo bytes 0x07A120 make 500000 microseconds per quarter note, which is
        // 60,000,000 / 500,000 = 120 bpm.
        track0.write(bytes(0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20));       // tempo 500000 us
        track0.write(bytes(0x00, 0xC0, 0x21));                               // program change
        track0.write(bytes(0x00, 0x90, 0x3C, 0x64));                         // note on
        // The delta 0x83 0x60 is a variable-length number: 3 × 128 + 96 = 480. No status byte
        // follows, so the earlier note-on status is reused, and velocity 0 is still logged as
        // NoteOn.
        track0.write(bytes(0x83, 0x60, 0x3C, 0x00));                         // +480, running status
        track0.write(bytes(0x00, 0xB0, 0x07, 0x64));                         // control change
        // The delta 0x81 0x80 0x00 is 1 × 128 × 128 = 16384, which brings the tick to 480 + 16384
        // = 16864. The control-change status is reused, for controller 10 with value 64.
        track0.write(bytes(0x81, 0x80, 0x00, 0x0A, 0x40));                   // +16384, running status
        // The length 0x81 0x02 is 128 + 2 = 130, so the parser must read a two-byte length.
        track0.write(bytes(0x00, 0xFF, 0x01, 0x81, 0x02));                   // text, 130 bytes
        byte[] text = new byte[130];
        Arrays.fill(text, (byte) 'a');
        track0.write(text);
        track0.write(bytes(0x00, 0xF0, 0x02, 0x7E, 0xF7));                   // sysex
        track0.write(bytes(0x00, 0xFF, 0x2F, 0x00));                         // end of track
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Header: format 1, two tracks, and 0x01E0 = 480 ticks per quarter note.
        chunk(file, "MThd", bytes(0, 1, 0, 2, 0x01, 0xE0));
        chunk(file, "MTrk", track0.toByteArray());
        // None of the second track's events may appear in the log.
        chunk(file, "MTrk", bytes(0x00, 0x90, 0x40, 0x64, 0x60, 0x40, 0x00, 0x00, 0xFF, 0x2F, 0x00));
        writeTextMid(file.toByteArray());

        Robolectric.buildActivity(TextActivity.class).setup();

        assertEquals(Arrays.asList(
                "MidiEven:Meta tick=0 delta=0 Tempo 500000 us/quarter (120 bpm)",
                "MidiEven:ProgramChange tick=0 delta=0 channel=0 33",
                "MidiEven:NoteOn tick=0 delta=0 channel=0 60 100",
                "MidiEven:NoteOn tick=480 delta=480 channel=0 60 0",
                "MidiEven:ControlChange tick=480 delta=0 channel=0 controller=7 value=100",
                "MidiEven:ControlChange tick=16864 delta=16384 channel=0 controller=10 value=64",
                "MidiEven:Meta tick=16864 delta=0 Text(1) " + new String(text, "US-ASCII"),
                "MidiEven:SysEx tick=16864 delta=0 length=2",
                "MidiEven:Meta tick=16864 delta=0 EndOfTrack"), logged());
    }

    /** A file that is not MIDI ends in TextActivity's IOException branch: nothing logged. */
    @Test
    public void notMidiEndsInIOExceptionBranch() throws IOException {
        writeTextMid("RIFF not a midi file".getBytes("US-ASCII"));
        // System.err is swapped out to catch the parser's message and restored in finally, so
        // later tests still print.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            Robolectric.buildActivity(TextActivity.class).setup();
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("Error parsing MIDI file:"));
        // The bytes start with RIFF rather than MThd, so parsing stops before any event is logged.
        assertTrue(logged().isEmpty());
    }
}
