/*
 * Meta event that keeps its type apart from the fixed 0xFF status and renders the known types
 * readably in toString.
 */
package com.lordavia.bass.midi.event;

import java.nio.charset.StandardCharsets;

/**
 * A meta event (0xFF type length data): tempo, end of track, texts, time and key signatures.
 */
public class MidiMetaEvent extends MidiEvent {
    private final int type;

    public MidiMetaEvent(long tick, long delta, int type, byte[] data) {
        super(tick, delta, 0xFF, data);
        this.type = type;
    }

    @Override
    public String toString() {
        String head = "Meta tick=" + tick + " delta=" + delta + " ";
        if (type == 0x51 && data.length == 3) {
            int usPerQuarter = (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
            // The three bytes form a big-endian microsecond count; 500000 us/quarter gives
            // 60000000 / 500000 = 120 bpm.
            return head + "Tempo " + usPerQuarter + " us/quarter (" + 60000000 / usPerQuarter + " bpm)";
        }
        if (type == 0x2F) return head + "EndOfTrack";
        // The denominator is stored as a power of two, so 2 gives 1 << 2 = 4.
        if (type == 0x58 && data.length >= 2) return head + "TimeSignature " + data[0] + "/" + (1 << data[1]);
        if (type == 0x59 && data.length == 2) return head + "KeySignature " + data[0] + (data[1] == 0 ? " major" : " minor");
        // Types 1 to 7 are text kinds, decoded byte for byte as ISO-8859-1.
        if (type >= 0x01 && type <= 0x07) return head + "Text(" + type + ") " + new String(data, StandardCharsets.ISO_8859_1);
        return head + "type=" + type + " length=" + data.length;
    }
}
