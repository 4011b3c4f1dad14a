/*
 * Parses a MIDI file eagerly in the constructor. It checks the header chunk, reads the declared
 * track count, then reads chunks until that many track chunks have become MidiTrack objects. The
 * stream is closed on return or on failure, and a file that ends early fails with an EOFException
 * from DataInputStream.
 */
package com.lordavia.bass.midi;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Standard MIDI File: the header chunk "MThd" and its "MTrk" track chunks.
 */
public class MidiFile {
    private static final int MTHD = 0x4D546864;
    private static final int MTRK = 0x4D54726B;

    private final List<MidiTrack> tracks = new ArrayList<>();

    public MidiFile(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (in.readInt() != MTHD) throw new IOException("Not a MIDI file: " + file);
            int headerLength = in.readInt();
            if (headerLength < 6) throw new IOException("Bad MIDI header length " + headerLength);
            in.readUnsignedShort(); // format
            int trackCount = in.readUnsignedShort();
            in.readUnsignedShort(); // division
            // Header bytes beyond the six standard ones are skipped, so a longer header still
            // parses.
            in.skipBytes(headerLength - 6);
            while (tracks.size() < trackCount) {
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                // chunks of other types are skipped, as the format asks
                if (id == MTRK) tracks.add(new MidiTrack(data));
            }
        }
    }

    public List<MidiTrack> getTracks() {
        return tracks;
    }
}
