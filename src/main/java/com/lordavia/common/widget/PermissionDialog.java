/*
 * A titleless dialog that cannot be cancelled, with a settings button and a cancel button.
 * setContent fills in the text, and an optional listener hears which button was pressed. It stays
 * shown during the trip to settings, so the caller decides when to dismiss it.
 */
package com.lordavia.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordavia.bass.R;

/**
 * Tells which permissions were denied. Confirm opens the app's settings page so they can be
 * granted there and leaves the dialog up: the activity checks again when it resumes. Cancel
 * closes it.
 */
public class PermissionDialog extends Dialog {
    private final TextView contentText;
    private OnActionListener listener;

    public PermissionDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // Back and touches outside do nothing. The only ways out are the cancel button or a
        // dismiss by the caller.
        setCancelable(false);
        contentText = (TextView) findViewById(R.id.permission_content);
        findViewById(R.id.permission_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
                // onConfirm runs right after the settings screen is started, before the user has
                // changed anything there.
                if (listener != null) listener.onConfirm();
            }
        });
        findViewById(R.id.permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissed before the listener runs, so the listener may show another dialog.
                if (listener != null) listener.onCancel();
            }
        });
    }

    public void setContent(CharSequence content) {
        contentText.setText(content);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }
}
