/*
 * Shows the usage instructions layout and closes when the toolbar's navigation icon is tapped.
 */
package com.lordavia.bass;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * 使用说明界面
 */

public class InstructionsActivity extends Activity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructions_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        // A navigation tap finishes the activity, returning to the previous screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
