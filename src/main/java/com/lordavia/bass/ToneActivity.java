/*
 * Lets the user pick one of four tone orders, numbered 0 to 3, and returns the choice to the
 * caller. The current choice arrives in the playShunxu extra, defaulting to 0, and is marked by
 * showing the matching check image. Tapping a row stores its number in toneIndex and shows only
 * that row's image. The back view returns RESULT_OK with toneIndex in the same extra.
 */
package com.lordavia.bass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.common.act.BaseActivity;

public class ToneActivity extends BaseActivity {
    private ImageView upToneImage;
    private ImageView dropToneImage;
    private ImageView upDropToneImage;
    private ImageView dropUpToneImage;
    private RelativeLayout upToneLayout;
    private RelativeLayout dropToneLayout;
    private RelativeLayout upDropToneLayout;
    private RelativeLayout dropUpToneLayout;
    /**
     * Current choice, 0 to 3. It is read from the intent and then changed by the row taps.
     */
    private int toneIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tone_activity);
        upToneImage = (ImageView) findViewById(R.id.shengdiao_img);
        dropToneImage = (ImageView) findViewById(R.id.jiangdiao_img);
        upDropToneImage = (ImageView) findViewById(R.id.shengjiang_img);
        dropUpToneImage = (ImageView) findViewById(R.id.jiangsheng_img);
        upToneLayout = (RelativeLayout) findViewById(R.id.up_tone);
        dropToneLayout = (RelativeLayout) findViewById(R.id.drop_tone);
        upDropToneLayout = (RelativeLayout) findViewById(R.id.up_drop_tone);
        dropUpToneLayout = (RelativeLayout) findViewById(R.id.drop_up_tone);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the choice back under the same key it arrived with.
                setResult(Activity.RESULT_OK, new Intent().putExtra("playShunxu", toneIndex));
                ToneActivity.this.finish();
            }
        });
        toneIndex = getIntent().getIntExtra("playShunxu", 0);
        // Only marks the incoming choice. A value outside 0 to 3 marks no row, but it is still
        // returned unchanged if no row is tapped.
        switch (toneIndex) {
            case 0:
                upToneImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                dropToneImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                upDropToneImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                dropUpToneImage.setVisibility(View.VISIBLE);
                break;
        }

        // Each of the four row listeners sets its own number and shows only its own image, so
        // exactly one mark is visible after any tap.
        upToneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToneActivity.this.toneIndex = 0;
                upToneImage.setVisibility(View.VISIBLE);
                dropToneImage.setVisibility(View.GONE);
                upDropToneImage.setVisibility(View.GONE);
                dropUpToneImage.setVisibility(View.GONE);
            }
        });
        dropToneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToneActivity.this.toneIndex = 1;
                upToneImage.setVisibility(View.GONE);
                dropToneImage.setVisibility(View.VISIBLE);
                upDropToneImage.setVisibility(View.GONE);
                dropUpToneImage.setVisibility(View.GONE);
            }
        });
        upDropToneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToneActivity.this.toneIndex = 2;
                upToneImage.setVisibility(View.GONE);
                dropToneImage.setVisibility(View.GONE);
                upDropToneImage.setVisibility(View.VISIBLE);
                dropUpToneImage.setVisibility(View.GONE);
            }
        });
        dropUpToneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToneActivity.this.toneIndex = 3;
                upToneImage.setVisibility(View.GONE);
                dropToneImage.setVisibility(View.GONE);
                upDropToneImage.setVisibility(View.GONE);
                dropUpToneImage.setVisibility(View.VISIBLE);
            }
        });
    }
}
