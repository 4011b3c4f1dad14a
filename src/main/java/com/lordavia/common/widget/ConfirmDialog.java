/*
 * A two-button dialog that puts content into the confirm_delete message and reports the user's
 * choice through a Callback, which must not be null.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lordavia.bass.R;
import com.lordavia.common.act.BaseActivity;

/**
 * Asks to confirm an action on content (the audio list passes type 2 and a file path) and hands
 * the content back to onConfirm.
 */
public class ConfirmDialog extends Dialog {

    public interface Callback {
        void onConfirm(String content);

        void onCancel();
    }

    public ConfirmDialog(BaseActivity activity, int type, final String content, final Callback callback) {
        super(activity, R.style.default_dialog);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_message)).setText(activity.getString(R.string.confirm_delete, content));
        findViewById(R.id.confirm_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, dismiss does not fire the cancel listener, so confirming calls
                // only onConfirm and never onCancel.
                dismiss();
                callback.onConfirm(content);
            }
        });
        findViewById(R.id.confirm_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel goes through the OnCancelListener below, so both the No button and the
                // back key end in onCancel.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
    }
}
