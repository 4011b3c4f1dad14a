/*
 * Shows two number pickers bounded by the event count the caller passes and keeps the end at or
 * above the begin. On OK it stores both values before returning. Cancel leaves the stored pair as
 * it was.
 */
package com.lordavia.common.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.lordavia.bass.R;

/**
 * Picks the first and the last event of a passage of the loaded song ("check_number" events,
 * counted from 1). They are stored as "begin" and "end" in the "data" preferences, where
 * MainActivity.onActivityResult reads them on RESULT_OK.
 */
public class CheckPassage extends BaseActivity {
    private NumberPicker beginPicker;
    private NumberPicker endPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_passage_activity);
        // Without the extra, the count is 1 and both pickers allow only 1.
        int number = getIntent().getIntExtra("check_number", 1);
        beginPicker = (NumberPicker) findViewById(R.id.passage_begin);
        endPicker = (NumberPicker) findViewById(R.id.passage_end);
        beginPicker.setMinValue(1);
        beginPicker.setMaxValue(number);
        endPicker.setMinValue(1);
        endPicker.setMaxValue(number);
        // The end starts at the last event and the begin at its minimum of 1, so pressing OK at
        // once selects the whole song: with 40 events, 1 to 40.
        endPicker.setValue(number);
        // The last event cannot come before the first.
        beginPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // NumberPicker moves a value that falls below a new minimum up to that minimum.
                // Picking begin 7 while end shows 5 makes end 7; lowering begin only lowers end's
                // floor.
                endPicker.setMinValue(newVal);
            }
        });
        findViewById(R.id.passage_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number still being typed counts once its picker loses focus.
                beginPicker.clearFocus();
                // Begin is cleared first so its listener raises end's minimum before end's typed
                // value is taken. A typed end below begin is then clamped up to begin.
                endPicker.clearFocus();
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putInt("begin", beginPicker.getValue());
                editor.putInt("end", endPicker.getValue());
                // commit writes synchronously, so the values are in place before the result
                // reaches the main screen.
                editor.commit();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.passage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller gets RESULT_CANCELED and the stored values stay
                // unchanged.
                finish();
            }
        });
    }
}
