/*
 * A titleless dialog with one text field; the caller replaces its text with each new count.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lordavia.bass.R;

/**
 * Shows the seconds left before recording starts.
 */
public class CountdownDialog extends Dialog {
    private final TextView countText;

    public CountdownDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_countdown);
        countText = (TextView) findViewById(R.id.countdown_count);
    }

    public void setCount(String count) {
        countText.setText(count);
    }
}
