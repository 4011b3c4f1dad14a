/*
 * Decodes one track chunk's bytes into a list of events. Each event starts with a variable-length
 * delta time that is added to a running tick, then a status byte that selects the channel, meta or
 * sysex form. Running status is carried across channel events and cleared by meta and sysex
 * events, and a malformed status byte aborts the whole file with an IOException.
 */
package com.lordavia.bass.midi;

import com.lordavia.bass.midi.event.MidiControlEvent;
import com.lordavia.bass.midi.event.MidiEvent;
import com.lordavia.bass.midi.event.MidiMetaEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The events of one "MTrk" chunk, each with its delta time and absolute tick.
 */
public class MidiTrack {
    private final List<MidiEvent> events = new ArrayList<>();

    MidiTrack(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        long tick = 0;
        int runningStatus = 0;
        // On a byte array stream, available() is the count of unread bytes, so the loop ends
        // exactly at the end of the chunk.
        while (in.available() > 0) {
            long delta = readVarLength(in);
            tick += delta;
            int status = in.readUnsignedByte();
            if (status < 0x80) {
                // running status: this byte is the first data byte of an event like the previous one
                if (runningStatus == 0) throw new IOException("Data byte without status at tick " + tick);
                // The byte already read fills bytes[0], so only the remaining data bytes are read,
                // and none for the one-byte kinds.
                byte[] bytes = new byte[dataLength(runningStatus)];
                bytes[0] = (byte) status;
                in.readFully(bytes, 1, bytes.length - 1);
                events.add(channelEvent(tick, delta, runningStatus, bytes));
            } else if (status < 0xF0) {
                runningStatus = status;
                byte[] bytes = new byte[dataLength(status)];
                in.readFully(bytes);
                events.add(channelEvent(tick, delta, status, bytes));
            } else if (status == 0xFF) {
                runningStatus = 0;
                int type = in.readUnsignedByte();
                // A meta event is laid out as a type byte, a variable-length size, then the
                // payload.
                byte[] bytes = new byte[(int) readVarLength(in)];
                in.readFully(bytes);
                events.add(new MidiMetaEvent(tick, delta, type, bytes));
            } else if (status == 0xF0 || status == 0xF7) {
                runningStatus = 0;
                byte[] bytes = new byte[(int) readVarLength(in)];
                in.readFully(bytes);
                events.add(new MidiEvent(tick, delta, status, bytes));
            } else {
                // Status bytes 0xF1 to 0xFE other than 0xF7 are not accepted in a track.
                throw new IOException("Bad status byte " + status + " at tick " + tick);
            }
        }
    }

    public List<MidiEvent> getEvents() {
        return events;
    }

    private static int dataLength(int status) {
        int type = status & 0xF0;
        // Program change (0xCn) and channel aftertouch (0xDn) carry one data byte; the other
        // channel kinds carry two.
        return type == 0xC0 || type == 0xD0 ? 1 : 2;
    }

    private static MidiEvent channelEvent(long tick, long delta, int status, byte[] bytes) {
        if ((status & 0xF0) == 0xB0) return new MidiControlEvent(tick, delta, status, bytes);
        return new MidiEvent(tick, delta, status, bytes);
    }

    /** A variable-length quantity: 7 bits a byte, the high bit set on every byte but the last. */
    private static long readVarLength(DataInputStream in) throws IOException {
        long value = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            // Example: bytes 0x81 0x00 give 1 first, then 1 << 7 | 0 = 128.
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }
}
