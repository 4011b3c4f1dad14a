/*
 * An immutable pair of a key index and an optional view, set once in the constructor and read back
 * through getters.
 */
package com.lordavia.bass.utils;

import android.view.View;

/**
 * One recorded note: its key index and the key view it was played on (null when loaded from text).
 */
public class TuneNote {
    private int index;
    private View view;

    public TuneNote(int index, View view) {
        this.index = index;
        this.view = view;
    }

    public int getIndex() {
        return index;
    }

    public View getView() {
        return view;
    }
}
