/*
 * Prefills a name field from the app name and the current time. On OK it hands the trimmed name
 * and the overwrite checkbox to the listener. The listener is optional and is set after
 * construction, so clicks before that only close the dialog.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lordavia.bass.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for the name of a finished recording, offered as "<app_name_common>_<time>", and whether a
 * file of that name may be replaced.
 */
public class SaveRecordingDialog extends Dialog {
    private final EditText nameEdit;
    private final CheckBox overwriteBox;
    private OnSaveListener listener;

    public SaveRecordingDialog(Context context, Resources resources) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_recording);
        nameEdit = (EditText) findViewById(R.id.save_name);
        overwriteBox = (CheckBox) findViewById(R.id.save_overwrite);
        // Locale.US keeps the timestamp in ASCII digits whatever the device language. The pattern
        // gives eight date digits, an underscore and six time digits, so names made a second apart
        // differ.
        nameEdit.setText(resources.getString(R.string.app_name_common) + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        findViewById(R.id.save_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // An empty or whitespace-only name is ignored and the dialog stays open.
                if (name.length() == 0) return;
                dismiss();
                // Whether an existing file may be replaced is left to the listener, through the
                // flag.
                if (listener != null) listener.onSave(name, overwriteBox.isChecked());
            }
        });
        findViewById(R.id.save_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The back key closes the dialog without reaching onCancel, because no cancel
                // listener is set.
                if (listener != null) listener.onCancel();
            }
        });
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public interface OnSaveListener {
        void onSave(String fileName, boolean overwrite);

        void onCancel();
    }
}
