/*
 * A titleless dialog with a progress view and a message, which callers switch and update while it
 * is showing.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordavia.bass.R;

/**
 * A message, with or without a spinner, shown while something is processed or saved.
 */
public class LoadingDialog extends Dialog {
    private final View progress;
    private final TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        progress = findViewById(R.id.loading_progress);
        messageText = (TextView) findViewById(R.id.loading_message);
    }

    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no space and the message alone
        // sizes the dialog.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }
}
