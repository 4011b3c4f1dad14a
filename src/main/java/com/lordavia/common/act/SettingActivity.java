/*
 * Builds the settings screen: it reads saved choices from the "data" preferences file and the
 * launching intent, shows them as switches and labels, and writes each change straight back to
 * that file. onCreate must assign prefs and launchIntent before initViews, initSoundControl and
 * initSoloSetting run, because those helpers read both. initViews must also run before
 * initSoundControl, since the latter wires the hint switch that initViews looks up. Clicks on text
 * rows go through the shared onClick, which starts other screens or market, mail and dialog
 * actions. Sound-time and player choices go back to the main screen either as a result intent or
 * as a new launch.
 */
package com.lordavia.common.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.bass.AudioListActivity;
import com.lordavia.bass.InstructionsActivity;
import com.lordavia.bass.MainActivity;
import com.lordavia.bass.Metronome;
import com.lordavia.bass.PlayerListActivity;
import com.lordavia.bass.R;
import com.lordavia.bass.SoundTimeDialog;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.market.MarketUtils;
import com.lordavia.common.service.NativeAdManager;
import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.ILordaViaBannerAdView;
import com.lordavia.core.service.analytics.Analytics;

import java.util.List;

/**
 * Acts as its own click listener for the menu rows and as the listener for the sound-time dialog,
 * whose choice arrives in onTimeSelected.
 */
public class SettingActivity extends BaseActivity implements OnClickListener,
        SoundTimeDialog.TimeSelectListener {

    /**
     * Current sound-control time in milliseconds, shown as text and passed to the dialog as its
     * starting value.
     */
    private int soundTimeMs;
    private Switch soundControlSwitch, soloSwitch;
    private SharedPreferences defaultPrefs;
    private SharedPreferences prefs;
    private TextView soundControlTime;
    private RelativeLayout soundControlLayout;
    private TextView soundControlState;
    private Intent launchIntent;
    private TextView readyStateLabel;
    private Switch readySwitch;
    private TextView hintLabel;
    private Switch hintSwitch;
    private TextView soloLabel;
    private String hintvalue;
    private RelativeLayout instructionsLayout;

    private Switch waveSwitch;
    private TextView waveLabel;
    private RelativeLayout waveLayout;
    private TextView waveText;
    private LinearLayout buyLayout;
    /**
     * True only when the launching intent's "chord" extra is 5; it is forwarded to the player list
     * screen.
     */
    private boolean chordMode;
    private TextView getProLabel;
    private TextView commentLabel;
    private TextView moreAppsLabel;
    private LinearLayout moreAppsLayout;
    private TextView audiosLabel;
    private TextView playerLabel;
    private TextView metronomeLabel;
    private ILordaViaBannerAdView bannerAd;
    private Toolbar toolbar;
    private View proTipsLine;

    private LinearLayout adsLayout;
    private View adsLine;

    /**
     * Hides the ad row and its divider once the app broadcasts that ads were removed; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.ACTION_AD_REMOVED)) {
                adsLayout.setVisibility(View.GONE);
                adsLine.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Index into the three effect names, read from the "dt" preference.
     */
    private int effectType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The same preferences file is reopened by name in several listeners below, so reads and
        // writes all hit one store.
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        effectType = prefs.getInt("dt", 0);
        launchIntent = getIntent();
        Intent i = getIntent();
        // The "chord" extra defaults to 1, so a missing extra leaves chordMode false.
        if (i.getIntExtra("chord", 1) == 5) {
            chordMode = true;
        } else {
            chordMode = false;
        }
        hintvalue = i.getStringExtra("hint");
        initViews();
        initSoundControl();
        initSoloSetting();
        //recording_ready

        readyStateLabel = (TextView) findViewById(R.id.recording_ready_state);
        readySwitch = (Switch) findViewById(R.id.recording_ready_sw);
        // A missing "ready" key defaults to 1, so the switch starts on until the user turns it
        // off.
        int ready = prefs.getInt("ready", 1);
        if (ready == 0) {
            readySwitch.setChecked(false);
            readyStateLabel.setText(R.string.recording_ready_state_false);
        } else {
            readySwitch.setChecked(true);
            readyStateLabel.setText(R.string.recording_ready_state_true);
        }
        readySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state read here is the new state, the same value as isChecked.
                if (readySwitch.isChecked()) {
                    readyStateLabel.setText(R.string.recording_ready_state_true);
                } else {
                    readyStateLabel.setText(R.string.recording_ready_state_false);
                }
                SharedPreferences.Editor editor = getSharedPreferences("data",
                        MODE_PRIVATE).edit();
                boolean state = readySwitch.isChecked();
                if (state) {
                    editor.putInt("ready", 1);
                } else {
                    editor.putInt("ready", 0);
                }
                // commit writes synchronously, so the value is on disk before the listener
                // returns.
                editor.commit();
            }

        });


        BroadcastHelper.register(adReceiver);
        // effectType must be 0, 1 or 2 because the array holds three names; the dialog below only
        // stores indices of this same array.
        final String[] effectNames = new String[]{getString(R.string.effect_one), getString(R.string.effect_two), getString(R.string.effect_three)};

        waveText.setText(effectNames[effectType]);
        waveLayout.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                // Shows the effect names as a plain list; tapping one updates the label, stores
                // its index under "dt" and closes the dialog.
                new AlertDialog.Builder(new ContextThemeWrapper(SettingActivity.this, R.style.white_dialog))
                        .setItems(effectNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                waveText.setText(effectNames[which]);
                                SharedPreferences.Editor editor = getSharedPreferences("data",
                                        MODE_PRIVATE).edit();
                                editor.putInt("dt", which);
                                editor.commit();

                                dialog.dismiss();

                            }
                        }).create().show();
            }
        });

        //Select Waves
        waveSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    waveLayout.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Wave", "1");
                    editor.commit();
                    waveLabel.setText(R.string.recording_ready_state_true);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Wave", "0");
                    editor.commit();
                    waveLabel.setText(R.string.recording_ready_state_false);
                    waveLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Solo is stored as a string; the "Null" default matches neither value, so a fresh install
     * shows the switch off.
     */
    private void initSoloSetting() {
        soloSwitch = (Switch) findViewById(R.id.solo_set);
        soloLabel = (TextView) findViewById(R.id.yes_or_no_solo);
        String solo = prefs.getString("solo", "Null");
        if (solo.equals("1")) {      //自被修改后，就按照之前的来显示
            soloLabel.setText(R.string.recording_ready_state_true);
            soloSwitch.setChecked(true);
        } else {
            soloLabel.setText(R.string.recording_ready_state_false);
            soloSwitch.setChecked(false);
        }
        // Writes "1" or "0" under "solo" and updates the label to match.
        soloSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("solo", "1");
                    editor.commit();
                    soloLabel.setText(R.string.recording_ready_state_true);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("solo", "0");
                    editor.commit();
                    soloLabel.setText(R.string.recording_ready_state_false);
                }
            }
        });


    }

    /**
     * The switch state and time come from the launching intent rather than from preferences, so
     * the screen shows what the caller passed in. Changes are written to preferences under
     * "sound_control".
     */
    private void initSoundControl() {
        soundControlLayout = (RelativeLayout) findViewById(R.id.sound_control_LL);
        soundControlTime = (TextView) findViewById(R.id.sound_control_TimeText);
        soundControlSwitch = (Switch) findViewById(R.id.sound_control_sw);
        soundControlState = (TextView) findViewById(R.id.sound_control_state);

        soundControlLayout.setOnClickListener(this);
        // The extra defaults to 1, so the feature shows as on when the caller sends nothing.
        int soundControl_state = launchIntent.getIntExtra("sound_control_state", 1);

        if (soundControl_state == 0) {

            soundControlSwitch.setChecked(false);
            soundControlState.setText(R.string.recording_ready_state_false);
        } else {
            soundControlSwitch.setChecked(true);
            soundControlState.setText(R.string.recording_ready_state_true);
        }
        // The time row is visible only while the feature is on; the listener below keeps this in
        // step.
        if (soundControlSwitch.isChecked()) {
            soundControlLayout.setVisibility(View.VISIBLE);
        } else {
            soundControlLayout.setVisibility(View.GONE);
        }

        // Default of 300 shows as "300ms" in the time row.
        soundTimeMs = launchIntent.getIntExtra("sound_control_time_ms", 300);
        soundControlTime.setText(soundTimeMs + "ms");

        soundControlSwitch
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (soundControlSwitch.isChecked()) {
                            soundControlState
                                    .setText(R.string.recording_ready_state_true);
                        } else {
                            soundControlState
                                    .setText(R.string.recording_ready_state_false);
                        }
                        SharedPreferences.Editor editor = getSharedPreferences(
                                "data", MODE_PRIVATE).edit();

                        boolean state = soundControlSwitch.isChecked();
                        // Saving 1 or 0 here is what other screens read under "sound_control"; the
                        // row visibility follows the same state.
                        if (state) {// 现在的是叮开的
                            soundControlLayout.setVisibility(View.VISIBLE);
                            editor.putInt("sound_control", 1);
                        } else {
                            soundControlLayout.setVisibility(View.GONE);
                            editor.putInt("sound_control", 0);
                        }
                        editor.commit();
                    }
                });

        //hint
        if (hintvalue.equals("0")) {
            hintSwitch.setChecked(false);
            hintLabel.setText(R.string.recording_ready_state_false);
        } else {
            hintSwitch.setChecked(true);
            hintLabel.setText(R.string.recording_ready_state_true);
        }
        hintSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Stores the hint flag as the strings "1" or "0", matching the form of the intent
                // extra read above.
                SharedPreferences.Editor editor = getSharedPreferences("data",
                        MODE_PRIVATE).edit();

                if (hintSwitch.isChecked()) {
                    hintLabel.setText(R.string.recording_ready_state_true);

                    editor.putString("hint", "1");
                } else {
                    hintLabel.setText(R.string.recording_ready_state_false);

                    editor.putString("hint", "0");
                }

                editor.commit();
            }
        });

    }

    /**
     * The banner's resume, pause and destroy calls follow the activity lifecycle only when a
     * banner exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Unregistering here pairs with the register call in onCreate, so the receiver does not
        // outlive the screen.
        BroadcastHelper.unregister(adReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackPage("设置界面");
    }

    /**
     * Looks up every view, attaches the native ad and sets listeners; the wave state read here
     * depends on prefs already being assigned.
     */
    private void initViews() {
        waveLayout = (RelativeLayout) findViewById(R.id.select_wave);
        waveText = (TextView) findViewById(R.id.select_wave_text);

        adsLayout = (LinearLayout) findViewById(R.id.lvAds);
        adsLine = findViewById(R.id.lvadsline);
        // The ad manager may return a ready view at once, or deliver one later through onAdLoaded;
        // both paths add it and show the ad row and divider.
        View adView = NativeAdManager.getInstance().getAdView(NativeAdManager.interstitialAdSize, new NativeAdService.Listener() {
            @Override
            public boolean onAdLoaded(View adView) {
                // the screen may already be closed when the ad arrives
                if (destroyed) return false;
                // Returning true tells the manager the view was placed; the early false return
                // leaves the view unused when the screen is gone.
                adsLayout.addView(adView);
                adsLayout.setVisibility(View.VISIBLE);
                adsLine.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onAdsLoaded(View... adViews) {

            }

            @Override
            public void onAdFailed() {

            }
        });
        // A null result means no ad is ready yet, so the row stays hidden until the listener
        // fires.
        if (adView != null) {

            adsLayout.setVisibility(View.VISIBLE);
            adsLayout.addView(adView);
            adsLine.setVisibility(View.VISIBLE);
        }

        waveLabel = (TextView) findViewById(R.id.yes_or_no);
        waveSwitch = (Switch) findViewById(R.id.wave_set);
        // A missing "Wave" key defaults to "1", so waves and the effect row start visible.
        String wave = prefs.getString("Wave", "1");
        if (wave.equals("1")) {      //自被修改后，就按照之前的来显示
            waveLabel.setText(R.string.recording_ready_state_true);
            waveSwitch.setChecked(true);
            waveLayout.setVisibility(View.VISIBLE);
        } else {
            waveLabel.setText(R.string.recording_ready_state_false);
            waveSwitch.setChecked(false);
            waveLayout.setVisibility(View.GONE);
        }

        buyLayout = (LinearLayout) findViewById(R.id.ll_buy);
        moreAppsLayout = (LinearLayout) findViewById(R.id.moreapps);

        commentLabel = (TextView) findViewById(R.id.tv_comment);
        getProLabel = (TextView) findViewById(R.id.llPGetPro);
        moreAppsLabel = (TextView) findViewById(R.id.tv_moreapp);
        proTipsLine = findViewById(R.id.line_protips);


        audiosLabel = (TextView) findViewById(R.id.tv_audios);
        playerLabel = (TextView) findViewById(R.id.tv_player);
        metronomeLabel = (TextView) findViewById(R.id.tv_metronome);
        hintSwitch = (Switch) findViewById(R.id.hint_set);
        hintLabel = (TextView) findViewById(R.id.yes_or_no_hint);
        instructionsLayout = (RelativeLayout) findViewById(R.id.instructions_LL);

        toolbar = (Toolbar) findViewById(R.id.toolbar_more);

        // The title is cleared before the toolbar becomes the action bar, so no app name shows in
        // it.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The toolbar's navigation icon closes the screen the same way the back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commentLabel.setOnClickListener(this);
        getProLabel.setOnClickListener(this);
        moreAppsLabel.setOnClickListener(this);
        audiosLabel.setOnClickListener(this);
        playerLabel.setOnClickListener(this);
        metronomeLabel.setOnClickListener(this);
        instructionsLayout.setOnClickListener(this);
        // The feedback row has no stored field; its click is handled by the tv_advice_problem
        // branch in onClick.
        findViewById(R.id.tv_advice_problem).setOnClickListener(this);

        // When the store is hidden, both the buy section and the more-apps section are removed
        // from the layout.
        if (MyApp.isStoreHidden()) {
            buyLayout.setVisibility(View.GONE);
            moreAppsLayout.setVisibility(View.GONE);
        }
        if ("com.lordavia.realbassguitar.cn".equals("com.lordavia.realbassguitar.pro")) { // 当购买时隐藏购买界面。
            getProLabel.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Dispatches on view id; each branch either logs an analytics event and opens a market action,
     * or starts another screen or dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_comment) {

            MarketUtils.rateApp(this);
            Analytics.getInstance().trackEvent("点击", "去评论-设置", "");
        } else if (v.getId() == R.id.tv_advice_problem) {
            sendFeedbackEmail();
        } else if (v.getId() == R.id.llPGetPro) {
            Analytics.getInstance().trackEvent("点击", "设置-Pro下载", "");
            MarketUtils.openAppPage(this, "com.lordavia.realbassguitar.pro");

        } else if (v.getId() == R.id.tv_moreapp) {
            Analytics.getInstance().trackEvent("点击", "设置-其他APP", "");
            MarketUtils.showMoreApps(this);
        } else if (v.getId() == R.id.tv_audios) {
            startActivity(new Intent(SettingActivity.this, AudioListActivity.class));
        } else if (v.getId() == R.id.tv_player) {
            Intent intent = new Intent(SettingActivity.this, PlayerListActivity.class);
            // Passes chordMode as a boolean; the request code 1 makes the player list's reply
            // arrive in onActivityResult.
            intent.putExtra("chord", chordMode);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.tv_metronome) {
            startActivity(new Intent(SettingActivity.this, Metronome.class));
        } else if (v.getId() == R.id.sound_control_LL) {
            // The dialog starts at the current soundTimeMs and reports the pick back through
            // onTimeSelected on this activity.
            new SoundTimeDialog(this, this, soundTimeMs).show();
        } else if (v.getId() == R.id.instructions_LL) {
            startActivity(new Intent(this, InstructionsActivity.class));
        }
    }

    //startActivityForResult中销毁SettingActivity，使用回调接口
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 is acted on, whatever the request code; it carries the chosen player
        // name in the "player" extra.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 4:
                String player = data.getStringExtra("player");
                // Opens the main screen with the chosen player and then finishes this one, so
                // settings is not left on the back stack.
                Intent i = new Intent(SettingActivity.this,
                        MainActivity.class);
                i.putExtra("player", player);

                startActivity(i);
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Prepares a mail intent whose body starts with device details followed by a prompt for the
     * user's description.
     */
    private void sendFeedbackEmail() {
        Uri uri = Uri.parse("mailto:support@feedback.example");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        final String subject = getString(R.string.advice_problem);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        StringBuilder builder = new StringBuilder();
        builder.append(buildDeviceInfo());
        builder.append(getString(R.string.prease_describe_adviceandproblem));
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        // Checks that some app can handle the mail intent before starting it, since startActivity
        // throws when nothing matches; without a handler only a short toast appears.
        List<ResolveInfo> resolveInfos = getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Toast.makeText(this, "no activity", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(intent);
        }
    }


    /**
     * Builds one KEY=value line per item, for example "ANDROID_VERSION=13" followed by the version
     * name, app name, brand and model.
     */
    private String buildDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("ANDROID_VERSION=");
        builder.append(Build.VERSION.RELEASE);
        builder.append("\n");
        builder.append("APP_VERSION_NAME=");
        // Version name and app name come from this app's own package info.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            builder.append(info.versionName);
            builder.append("\n");
            builder.append("APP_NAME=");
            builder.append(getString(info.applicationInfo.labelRes));
        } catch (NameNotFoundException e) {

        }
        // If the package lookup fails, the version key is left with no value and the app name line
        // is skipped, but this newline still ends the version line, so brand and model stay on
        // their own lines.
        builder.append("\n");
        builder.append("BRAND=");
        builder.append(Build.BRAND);
        builder.append("\n");
        builder.append("PHONE_MODEL=");
        builder.append(Build.MODEL);
        builder.append("\n");
        return builder.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen; repeats from a held key fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the chosen time under "sound_time" and sets result code 9 with the time as an extra,
     * so the caller receives the value when this screen closes.
     */
    @Override
    public void onTimeSelected(int sound_time) {
        SharedPreferences.Editor editor = getSharedPreferences("data",
                MODE_PRIVATE).edit();

        editor.putInt("sound_time", sound_time);
        editor.commit();
        Intent i = new Intent(SettingActivity.this,
                MainActivity.class);

        i.putExtra("sound_control_time_ms", sound_time);
        setResult(9, i);

        // Updating the field makes the next dialog open at the new value; choosing 500 shows
        // "500ms".
        soundTimeMs = sound_time;
        soundControlTime.setText(sound_time + "ms");
    }
}
