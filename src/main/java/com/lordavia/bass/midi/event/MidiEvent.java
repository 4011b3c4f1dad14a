/*
 * Immutable record of one track event: its absolute tick, its delta from the previous event, its
 * status byte and its data bytes, with a readable toString.
 */
package com.lordavia.bass.midi.event;

/**
 * One event of a track: a channel message (note, aftertouch, program, pitch bend) or a sysex.
 */
public class MidiEvent {
    private static final String[] CHANNEL_KINDS = {"NoteOff", "NoteOn", "NoteAftertouch",
            "ControlChange", "ProgramChange", "ChannelAftertouch", "PitchBend"};

    protected final long tick;
    protected final long delta;
    protected final int status;
    protected final byte[] data;

    public MidiEvent(long tick, long delta, int status, byte[] data) {
        this.tick = tick;
        this.delta = delta;
        this.status = status;
        this.data = data;
    }

    @Override
    public String toString() {
        if (status >= 0xF0) return "SysEx tick=" + tick + " delta=" + delta + " length=" + data.length;
        // Status 0x80 to 0xEF shifted right by four gives 8 to 14, so subtracting 8 indexes
        // CHANNEL_KINDS; for example, 0x93 gives NoteOn on channel 3.
        StringBuilder s = new StringBuilder(CHANNEL_KINDS[(status >> 4) - 8]);
        s.append(" tick=").append(tick).append(" delta=").append(delta).append(" channel=").append(status & 0x0F);
        for (byte b : data) s.append(' ').append(b);
        return s.toString();
    }
}
