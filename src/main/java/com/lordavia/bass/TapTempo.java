package com.lordavia.bass;

import java.util.ArrayList;

public class TapTempo {
    private static final Long ONE_MINUTE_MS = 60000L;

    private boolean tapping = false;
    public ArrayList<Long> taps = new ArrayList<>();

    public void tap() {
        Long now = System.currentTimeMillis();
        taps.add(now);
        this.tapping = true;
    }

    public int getBpm() {
        return averageToBpm(getIntervals());
    }

    /**
     * Clear current taps
     */
    public void reset() {
        taps.clear();
        this.tapping = false;
    }

    /**
     * n taps give n - 1 gaps between consecutive timestamps.
     */
    private ArrayList<Long> getIntervals() {
        ArrayList<Long> intervals = new ArrayList<>();

        for (int i = 0; i < taps.size() - 1; i++) {
            intervals.add(taps.get(i + 1) - taps.get(i));
        }

        return intervals;
    }

    /**
     * Averages the gaps in ms with integer division. For example, gaps of 500 and 500 give 60000 /
     * 500 = 120 BPM. No gaps, fewer than two taps, give 0; an average under 1 ms counts as 1 ms.
     */
    private int averageToBpm(ArrayList<Long> intervals) {
        if (intervals.isEmpty()) return 0;
        Long avg = 0L;
        for (Long interval : intervals) {
            avg = avg + interval;
        }
        avg = avg / intervals.size();

        return (int) (ONE_MINUTE_MS / Math.max(avg, 1));
    }

    public boolean isTapping() {
        return tapping;
    }
}
