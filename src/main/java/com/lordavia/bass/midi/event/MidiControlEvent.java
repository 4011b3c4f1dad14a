/*
 * Control change event whose text names the channel from the low nibble of the status byte and
 * reads the controller and value from its two data bytes.
 */
package com.lordavia.bass.midi.event;

/**
 * A control change (status 0xBn): controller number and value.
 */
public class MidiControlEvent extends MidiEvent {

    public MidiControlEvent(long tick, long delta, int status, byte[] data) {
        super(tick, delta, status, data);
    }

    @Override
    public String toString() {
        return "ControlChange tick=" + tick + " delta=" + delta + " channel=" + (status & 0x0F)
                + " controller=" + data[0] + " value=" + data[1];
    }
}
