/*
 * Common base for the screens: reports each creation to PageSwitchAdManager, records whether the
 * screen is destroyed, and offers shared preferences and vibration.
 */
package com.lordavia.common.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.common.service.PageSwitchAdManager;

/**
 * Base of the app's screens: each one opened counts as a page switch for the interstitial ad.
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a screen recreated by a configuration change is counted
        // again.
        PageSwitchAdManager.getInstance().onPageSwitch(this);
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass tears down, so code running during or after onDestroy can
        // check it and skip work on a dead screen.
        destroyed = true;
        super.onDestroy();
    }

    public SharedPreferences getSharedPrefs() {
        // Every screen reads the same "PRE_DEFAULT" file, so values one screen writes are seen by
        // the others.
        return getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    public void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(milliseconds);
    }
}
