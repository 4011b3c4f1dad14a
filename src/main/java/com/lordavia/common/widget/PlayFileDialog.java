/*
 * A titleless dialog that shows a file path, with play, delete and close buttons that each report
 * to a Callback, which must not be null.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordavia.bass.R;

/**
 * Shown after a recording is saved: its path, and buttons to play it, delete it or close. Each
 * button closes the dialog and tells the callback.
 */
public class PlayFileDialog extends Dialog {

    /**
     * type is the kind of file shown; the app saves one kind (1, an audio recording).
     */
    public PlayFileDialog(Context context, int type, final String filePath, final Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_play_file);
        ((TextView) findViewById(R.id.play_file_path)).setText(filePath);
        findViewById(R.id.play_file_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the callback can open another dialog or screen
                // at once.
                dismiss();
                callback.onPlay();
            }
        });
        findViewById(R.id.play_file_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only the delete callback receives the path; play and close rely on what the
                // caller already holds.
                callback.onDelete(filePath);
            }
        });
        // The dialog stays cancelable and no cancel listener is set, so closing it with the back
        // key calls none of the callbacks.
        findViewById(R.id.play_file_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onClose();
            }
        });
    }

    public interface Callback {
        void onDelete(String filePath);

        void onPlay();

        void onClose();
    }
}
