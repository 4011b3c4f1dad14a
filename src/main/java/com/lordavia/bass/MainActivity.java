/*
 * Runs the main bass screen: a keyboard and a chord pad that sound notes, capture them into a
 * tick-keyed recording, play recordings back, and drive scale practice, scale game and chord
 * exercises loaded from JSON assets. Tapped, played-back and replayed notes go through
 * highlightTune or showTuneWave, which record a note when capture is on, grade it in the scale
 * game and animate it. Playback and scale play run on 10 ms Timer threads, and those threads reach
 * the views by posting numbered messages to MessageHandler on the UI thread or through
 * runOnUiThread. The recording map, the exercise targets in tuneIndexes and the mode flags are
 * shared by all these paths, so most mode switches first stop playback and clear the other modes'
 * state.
 */
package com.lordavia.bass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.bass.adapter.FileMenuAdapter;
import com.lordavia.bass.adapter.LocalMusicAdapter;
import com.lordavia.bass.adapter.MainMenuAdapter;
import com.lordavia.bass.adapter.PlayerMenuAdapter;
import com.lordavia.bass.adapter.ViewPagerAdapter;
import com.lordavia.bass.metronome.MetronomeController;
import com.lordavia.bass.sound.FileStorage;
import com.lordavia.bass.sound.SoundCallbacks;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.bass.utils.DensityUtils;
import com.lordavia.bass.utils.RecordingSerializer;
import com.lordavia.bass.utils.TuneNote;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.CheckPassage;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.dialog.BottomExitDialog;
import com.lordavia.common.service.SplashAdManager;
import com.lordavia.common.widget.PlayFileDialog;
import com.lordavia.common.widget.SaveRecordingDialog;
import com.lordavia.core.service.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, ChordFragment.ChordSelectionListener, KeyboardFragment.KeyListener, MetronomeTask.BeatListener {
    public static final int RECORD_TUNE_LIMIT = 10;
    /**
     * Request codes for the order and location screens; onActivityResult matches each one to
     * restart the scale game, scale practice or chord exercise with the returned choice.
     * checkRequestCode uses 2, between these values.
     */
    private static final int TONE_ORDER_REQUEST = 0;
    private static final int SCALE_GAME_LOCATION_REQUEST = 1;
    private static final int SCALE_LOCATION_REQUEST = 3;
    private static final int CHORD_LOCATION_REQUEST = 4;
    /**
     * Recorded tune indexes at or above this value stand for beats: playback subtracts it and
     * posts message 3 instead of sounding a key, so 1003 becomes beat 3.
     */
    private static final int BEAT_OFFSET = 1000;
    /**
     * Recording shared by capture, playback and saving, keyed by tick, where a tick is elapsed
     * milliseconds divided by ten, so a tap 2,350 ms after recording starts lands under key 235.
     * Taps in the same tick share one list, and an empty list marks the end of a take. Being
     * static, it outlives a single activity instance.
     */
    private static Map<Long, List<TuneNote>> recordings = new HashMap<>();
    /**
     * Static like recordings; set only when the countdown finishes or the ready-state shortcut
     * runs, and cleared whenever a mode switch drops the take.
     */
    private static boolean isRecording;
    /**
     * Wall-clock origin of the tick keys, reset each time capture starts.
     */
    private static long recordStartTime;
    /**
     * Counts down from 4 in startCountdown; the dialog shows 3, 2 and 1 before recording begins at
     * 0.
     */
    private static int countdown = 4;
    /**
     * Static handle to the picker dialog so choosing a song, scale or chord can dismiss it.
     */
    private static AlertDialog playMusicDialog;
    /**
     * Persisted under type in the default preferences; applySoundType loads the sound bank
     * numbered one higher.
     */
    int soundType;
    SharedPreferences preferences;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    android.app.AlertDialog.Builder dialogBuilder;
    public ImageButton recordPauseButton;
    /**
     * Selected type row, 0 to 2, stored under typeMusic in the data preferences and used to
     * highlight the current choice in the type dialog.
     */
    public int musicType;
    ViewGroup floatAdLayout;
    private Context context;
    private LinearLayout adsLayout;
    private ImageButton settingButton;
    private ImageButton recordButton;
    private ImageButton adButton;
    private ImageButton chordListButton;
    private ImageButton chordButton;
    private ImageButton metronomeButton;
    private ImageButton typeButton, randomButton;
    private TextView countText;
    private boolean isPlayingMusic;//是否正在播放音乐
    /**
     * Tick reached by the playback timer; a pause keeps it so the song panel's play button resumes
     * from there, and an end marker or range end rewinds it to startTick.
     */
    private long currentTick;//当前音乐播放时间
    private Timer playTimer;
    private ImageView stopMusicButton, musicCloseButton;
    private ImageView checkPassageButton;private TextView musicNameText, scaleNameText, scaleGameNameText;
    private String[] typeNames;
    /**
     * In range mode, ten ticks before the first note of the chosen passage; zero otherwise.
     */
    private long startTick;//开始时间
    /**
     * Tick keys of the loaded recording in JSON order, so entry i holds the time of passage note i
     * + 1. Filled only by loadRecordingJson.
     */
    private List timeList = new ArrayList<>();
    private KeyboardFragment tuneFragment;
    private ChordFragment chordFragment;
    private int currentPage;
    private RelativeLayout musicPanel, scaleGamePanel, scalePanel, chordPanel;
    private ImageView scaleGameLocationButton, scaleGameOrderButton, scaleGameCloseButton, scalePlayButton, scaleLocationButton, scaleCloseButton;
    private ImageButton chordPlayButton, chordLocationButton;
    private ImageView chordCloseButton;
    private boolean isPlaying;
    /**
     * Range bounds are 1-based note positions. playIndex is the position sounding next, and
     * playback stops after the note at endIndex, so a range 4 to 6 plays notes 4, 5 and 6. The
     * default pair keeps the last range chosen on the check screen.
     */
    private int beginIndex = 4, endIndex = 20, playIndex = 1, defaultEndIndex = 1, defaultBeginIndex = 4;//记录默认设置的开始和结束index
    /**
     * True only after a range comes back from the check screen; fresh playback and each mode
     * switch clear it.
     */
    private boolean isRangeMode;//范围播放
    /**
     * 1-based key indexes of the loaded scale or chord, after any location shift. Each value v
     * marks tuneFragment.checkLabels[v - 1].
     */
    private List<Integer> tuneIndexes = new ArrayList<>();
    /**
     * Position in tuneIndexes that the next scale game answer has to match.
     */
    private int expectedIndex = 0;
    private boolean isScaleGameMode = false;
    /**
     * Keys pressed so far in the current scale game attempt, shown in the result dialog after a
     * wrong note.
     */
    private List<Integer> answerIndexes;
    /**
     * Display names indexed by key index minus one, used only to spell notes in the scale result
     * dialog.
     */
    private String[] noteNames = new String[]{"g2", "d2", "a1", "e1", "G2", "a2", "A2", "b2", "c3", "C3", "d3", "D3", "e3", "f3", "F3", "g3", "G3", "a3", "A3", "b3", "c4", "C4", "d4", "D4", "e4", "f4", "D2", "e2", "f2", "F2", "g2", "G2", "a2", "A2", "b2", "c3", "C3", "d3", "D3", "e3", "f3", "F3", "g3", "G3", "a3", "A3", "b3", "c4", "A1", "b1", "c2", "C2", "d2", "D2", "e2", "f2", "F2", "g2", "G2", "a2", "A2", "b2", "c3", "C3", "d3", "D3", "e3", "f3", "F3", "g3", "f1", "F1", "g1", "G1", "a1", "A1", "b1", "c2", "C2", "d2", "D2", "e2", "f2", "F2", "g2", "G2", "a2", "A2", "b2", "c3", "C3", "d3"};
    /**
     * Chooses which of four note arrays parseTuneJson reads from an exercise asset, 0 to 3; the
     * order screen sets it for the scale game.
     */
    private int playOrder = 0;
    /**
     * Index into scaleNames or chordNames of the exercise in use, also used to reload it after the
     * order or location changes.
     */
    private int selectedIndex;
    /**
     * Key position stored under location in the exercise asset, the reference point for shifting
     * its notes.
     */
    private int locationBase;
    /**
     * Location last chosen on the location screen. At -1 the first visit seeds it from
     * locationBase, and the start methods reset it to 8 or 14 when the exercise or mode changes.
     */
    private int locationCheck = -1;
    /**
     * Amount added to every note of an exercise, chosen location minus locationBase. The value 100
     * means no shift; base 8 with location 10 gives 2, turning note 12 into 14.
     */
    private int locationOffset = 100;
    /**
     * Reset to 0 whenever no exercise runs; highlightTune and message 6 branch on this value.
     */
    private int gameMode = 0;//2是音阶练习，3是音阶游戏，4是和弦
    private ImageView scaleOpenButton;
    private TextView chordNameText;
    /**
     * Read from the data preferences; 0 makes the record button start capture at once through
     * message 11 instead of running the three-second countdown.
     */
    private int readyState = 1;
    /**
     * Toggled by the scale open button: while true the next press shows every scale label and
     * swaps the icon, while false it hides them.
     */
    private boolean isScaleListShown = true;
    /**
     * Created on the UI thread with the activity, so timer and worker threads post their numbered
     * messages here for view changes.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);
    Handler uiHandler = new Handler();
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown = 4;
            countdown--;
            if (countdown <= 0) {
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.recording_icon);
                ((AnimationDrawable) recordButton.getDrawable()).start();
                isRecording = true;
                recordStartTime = System.currentTimeMillis();
                recordings.clear();
                SoundManager.getInstance().startRecording();

                uiHandler.removeCallbacks(countdownTask);
            }
        }
    };
    /**
     * Number shown on the keyboard during full playback; each tick that holds notes advances it,
     * and message 2 resets it to 1.
     */
    int tuneCounter = 1;
    /**
     * Listeners that see every touch before normal dispatch.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();
    /**
     * Wave switch from the data preferences; only "1" runs the ripple in highlightTune.
     */
    private String waveSetting;
    /**
     * Ripple look, 0 to 2: orange outline, random colour, or random colour with speed 700 instead
     * of 200.
     */
    private int waveStyle;
    /**
     * Request code for the passage check screen; its result sets the range to play.
     */
    private int checkRequestCode = 2;
    /**
     * Entry count of the last loaded recording minus one, handed to the passage check screen.
     */
    private int checkNumber;
    /**
     * Set when the sound engine is not ready and the activity hands over to the splash screen, so
     * onDestroy leaves the engine alone.
     */
    private boolean isExiting = false;
    /**
     * Hides the ad row when the ad-removed action arrives; registered in onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.ACTION_AD_REMOVED)) {
                adsLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Each name plus .json is an asset read by scale practice and the scale game; list order gives
     * the index passed to those methods, and the game wraps from the last name back to the first.
     */
    String[] scaleNames = new String[]{"Bepop Dominant", "Blues", "Chromatic scale", "Dorian mode", "Double Harmonic", "Falmenco mode", "Gypsy", "Half Diminished", "Half-Whole Tone", "Harmonic Major", "Hungarian Minor", "Insen", "Ionian", "Iwato", "Locrian", "Lydian", "Major scale", "Minor Harmonic", "Minor Melodic", "Minor Natural", "Minor Pentatonic", "Mixolydian mode", "Neopolitan Major", "Phrygian Dominant mode"};
    private String[] songNames;
    /**
     * Chord exercises, read from assets the same way as scales.
     */
    String[] chordNames = new String[]{"Major", "7th", "Major 7th", "Minor 7th flat5"};
    /**
     * Hint setting; "1" shows a label on each played key through message 6.
     */
    private String hintMode;
    private boolean isRangeFinished;
    /**
     * Next tuneIndexes position for startScalePlay, returned to 0 when a run reaches the end.
     */
    private int scalePlayIndex = 0;
    /**
     * True while the scale play timer runs; the play button uses it to choose between start and
     * stop.
     */
    private Boolean isScalePlaying = false;
    private MetronomeController metronome;
    /**
     * Keeps a second result dialog from opening while one is up; each of its buttons sets it back.
     */
    private boolean isScaleDialogReady = true;

    /**
     * Builds the screen, then restores the sound type, page and hint from preferences. initViews
     * must run before initFragments, which changes buttons it looks up. If the sound engine is not
     * ready the activity finishes and opens the splash screen, though the rest of the method still
     * runs. Intent extras can carry a recording to play at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);
        metronome = new MetronomeController(this, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        soundType = preferences.getInt("type", 2);
        // initFragments replaces this value with the one stored under currentPage, which the
        // chords button writes.
        currentPage = preferences.getInt("currIndex", 1);
        hintMode = preferences.getString("hint", "0");
        initViews();
        initFragments();
        adsLayout = (LinearLayout) findViewById(R.id.lvAds);
        BroadcastHelper.register(closeReceiver);
        // isExiting stops onDestroy from releasing an engine that never started.
        if (!SoundManager.getInstance().isInitialized()) {
            isExiting = true;
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        }

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onResume and released in onPause to keep the screen on while the activity is
        // in front.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        floatAdLayout = (ViewGroup) findViewById(R.id.floatAd);
        // The float ad container is shown only once an ad loads and hidden again if loading fails.
        SplashAdManager.getInstance().showSplashSometimes(floatAdLayout, new com.lordavia.core.service.AdListener() {
            @Override
            public void onAdLoaded() {
                floatAdLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClick() {
                LogUtil.log("onAdClick");
            }

            @Override
            public void onAdFailed(String s) {
                LogUtil.log("onAdFailed");
                floatAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpenFinished() {
                LogUtil.log("onAdOpenFinished");
            }
        });

        if (MyApp.isPromotion() && !MyApp.isPro()) {
            adButton.setVisibility(View.GONE);
        } else {
            adButton.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        String chordRecordJson = intent.getStringExtra("chordRecordJson");
        // A chord recording passed in by intent replaces any recording held and starts playing
        // at once.
        if (chordRecordJson != null) {
            recordings.clear();
            loadRecordingJson(chordRecordJson);
            togglePlayback();
        }
        // The chords button toggles page 2 back to the keyboard, so clicking it first makes
        // playback show on the keyboard page.
        String playerJson = intent.getStringExtra("player");
        if (playerJson != null) {//播放音乐
            if (currentPage == 2) {
                chordListButton.performClick();
            }
            recordings.clear();
            loadRecordingJson(playerJson);
            togglePlayback();
        }

        // The data preferences hold settings chosen on other screens; onResume reads several of
        // them again.
        SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);

        tuneFragment.repeatMode = settings.getInt("sound_control", 0);
        tuneFragment.bendMode = settings.getString("solo", "Null");
        musicType = settings.getInt("typeMusic", 0);
        readyState = settings.getInt("ready", 1);
    }

    /**
     * Looks up every control and sends its clicks to onClick, which tells them apart by view id.
     */
    private void initViews() {
        countText = (TextView) findViewById(R.id.countText);
        recordPauseButton = (ImageButton) findViewById(R.id.recordpause);
        typeButton = (ImageButton) findViewById(R.id.changed);
        adButton = (ImageButton) findViewById(R.id.playad);
        recordButton = (ImageButton) findViewById(R.id.record);//录音
        settingButton = (ImageButton) findViewById(R.id.setting);
        chordListButton = (ImageButton) findViewById(R.id.chords); //和弦表
        chordButton = (ImageButton) findViewById(R.id.btn_chord);
        metronomeButton = (ImageButton) findViewById(R.id.metronome);//节拍器
        randomButton = (ImageButton) findViewById(R.id.suiji);
        musicPanel = (RelativeLayout) findViewById(R.id.indexmusic);
        stopMusicButton = (ImageView) findViewById(R.id.stopmusic);
        musicCloseButton = (ImageView) findViewById(R.id.music_close);
        checkPassageButton = (ImageView) findViewById(R.id.check_passage);
        musicNameText = (TextView) findViewById(R.id.music_name);
        scaleGamePanel = (RelativeLayout) findViewById(R.id.indexscale);
        scaleGameNameText = (TextView) findViewById(R.id.scalegame_name);
        scaleGameCloseButton = (ImageView) findViewById(R.id.scalegame_close);
        scaleGameOrderButton = (ImageView) findViewById(R.id.scalegame_order);
        scaleGameLocationButton = (ImageView) findViewById(R.id.scalegame_location);
        scalePanel = (RelativeLayout) findViewById(R.id.scale);
        scaleNameText = (TextView) findViewById(R.id.scale_name);
        scalePlayButton = (ImageView) findViewById(R.id.scale_play);
        scaleLocationButton = (ImageView) findViewById(R.id.scale_location);
        scaleOpenButton = (ImageView) findViewById(R.id.scale_open);
        scaleCloseButton = (ImageView) findViewById(R.id.scale_close);
        chordPanel = (RelativeLayout) findViewById(R.id.chord);
        chordPlayButton = (ImageButton) findViewById(R.id.chord_play);
        chordLocationButton = (ImageButton) findViewById(R.id.chord_location);
        chordCloseButton = (ImageView) findViewById(R.id.chord_close);
        chordNameText = (TextView) findViewById(R.id.chord_name);

        adButton.setVisibility(View.GONE);
        typeButton.setOnClickListener(this);
        adButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        chordListButton.setOnClickListener(this);
        chordButton.setOnClickListener(this);
        metronomeButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        recordPauseButton.setOnClickListener(this);
        musicCloseButton.setOnClickListener(this);
        checkPassageButton.setOnClickListener(this);
        scaleGameCloseButton.setOnClickListener(this);
        scaleGameOrderButton.setOnClickListener(this);
        scaleGameLocationButton.setOnClickListener(this);
        scalePlayButton.setOnClickListener(this);
        scaleLocationButton.setOnClickListener(this);
        scaleOpenButton.setOnClickListener(this);
        scaleCloseButton.setOnClickListener(this);
        chordPlayButton.setOnClickListener(this);
        chordLocationButton.setOnClickListener(this);
        chordCloseButton.setOnClickListener(this);

        // Order must match the cases of playSongByIndex, which loads the asset for each position.
        songNames = new String[]{"Born", "Bites Dust", "Smells",
                "Carry", "Breath Take",
                "ACDC - Highway to Hell", "Adamski - Killer", "Addams Family Theme", "Aerosmith - Walk This Way",
                "Blue Oyster Cult - Dont Fear the Reaper", "ACDC - Back in Black", "Alice Cooper - Schools Out",
                "Aloe Blacc - I Need a Dollar", "Auld Lang Syne", "Axel F"};

        // A long press opens the full metronome screen, while a plain click toggles the built-in
        // one.
        metronomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this, Metronome.class);
                startActivity(intent);
                return false;
            }
        });
        // Indexed by sound type for the toast in applySoundType.
        typeNames = new String[3];
        typeNames[0] = getString(R.string.acoustic_type);
        typeNames[1] = getString(R.string.finger_type);
        typeNames[2] = getString(R.string.slap_type);
    }

    /**
     * Handles every control by view id. Most branches that enter a new mode first stop playback,
     * drop an unsaved take and hide exercise labels, since playback, recording and the exercises
     * share recordings, tuneIndexes and the panels.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting://设置界面
                // Leaving for settings stops playback and drops any take and exercise before the
                // screen changes.
                currentTick = 0;
                startTick = 0;
                gameMode = 0;
                messageHandler.sendEmptyMessage(2);
                if (playTimer != null) {
                    playTimer.cancel();
                }
                if (isRecording) {
                    isRecording = false;
                    recordings.clear();
                }

                scalePanel.setVisibility(View.GONE);
                chordPanel.setVisibility(View.GONE);
                if (tuneIndexes.size() > 0) {
                    for (int i = 0; i < tuneIndexes.size(); i++) {
                        // Labels are 0-based while tuneIndexes holds 1-based keys.
                        tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                    }
                    tuneIndexes.clear();
                }

                isRangeMode = false;
                musicPanel.setVisibility(View.GONE);
                stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
                messageHandler.sendEmptyMessage(2);
                musicNameText.setText("");
                // Passes the current repeat mode, delay and hint setting for the settings screen
                // to start from.
                Intent settingsIntent = new Intent(this, SettingActivity.class);
                settingsIntent.putExtra("sound_control_state", tuneFragment.repeatMode);
                settingsIntent.putExtra("sound_control_time_ms", tuneFragment.delayMs);
                settingsIntent.putExtra("hint", hintMode);
                startActivity(settingsIntent);
                break;

            case R.id.record:
                //录音
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        return;
                    }
                }
                if (isPlaying) {//正在播放，录音键无效
                } else {
                    // Stopping restores the buttons locked at start. A take with no notes is
                    // dropped without saving.
                    if (isRecording) {//录音按钮点击，即停止录音进行保存
                        settingButton.setClickable(true);
                        chordListButton.setClickable(true);
                        randomButton.setClickable(true);
                        chordButton.setClickable(true);
                        recordButton.setImageResource(R.drawable.record);
                        isRecording = false;
                        typeButton.setVisibility(View.VISIBLE);
                        if (recordings.isEmpty()) {
                            return;
                        }
                        // The end marker sits at the stop time, so playback ends there: stopping
                        // 5,230 ms after start puts it at tick 523.
                        long t = (System.currentTimeMillis() - recordStartTime) / 10;
                        //压入结束标记
                        recordings.put(t, Arrays.asList());
                        saveRecording();
                    } else {//录音键点击 开始录音
                        // Locks the controls that would switch mode during capture; they come back
                        // when recording stops or in onResume.
                        settingButton.setClickable(false);
                        chordListButton.setClickable(false);
                        randomButton.setClickable(false);
                        chordButton.setClickable(false);
                        countdown = 4;
                        typeButton.setVisibility(View.GONE);
                        recordButton.setImageResource(R.drawable.recording_icon);
                        // With readyState 0 capture starts at once through message 11; otherwise
                        // startCountdown shows 3, 2, 1 and message 5 starts it.
                        if (readyState == 0) {
                            messageHandler.sendEmptyMessage(11);
                        } else {
                            startCountdown();
                        }
                    }
                }

                break;
            case R.id.btn_chord:

                Intent intent = new Intent(this, TunsActivity.class);
                startActivity(intent);

                break;

            case R.id.metronome: //节拍器
                // Starts at the saved default tempo, 120 if none is stored; while it runs, beat
                // callbacks swap the icon through message 7.
                int defaultBpm = PreferenceManager.getDefaultSharedPreferences(this).getInt("default_bpm", 120);
                if (!metronome.isPlaying()) {
                    metronome.setBpm(defaultBpm);
                    metronome.start();
                } else {
                    metronome.stop();
                    metronomeButton.setImageResource(R.drawable.metronome);
                }
                break;
            case R.id.recordpause:
                // Cancels playback and lets message 2 restore the controls.
                if (playTimer != null) {
                    playTimer.cancel();
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
                break;
            case R.id.changed:
                // Highlights the row for the current musicType, 1 for the second row, 2 for the
                // third and anything else for the first; picking a row reloads the sound bank.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View typeView = LayoutInflater.from(this).inflate(R.layout.type_view, null);
                builder.setView(typeView);
                final AlertDialog typeDialog = builder.show();
                if (musicType == 1) {
                    typeView.findViewById(R.id.ll01).setBackground(null);
                    typeView.findViewById(R.id.ll02).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
                    typeView.findViewById(R.id.ll03).setBackground(null);
                } else if (musicType == 2) {
                    typeView.findViewById(R.id.ll01).setBackground(null);
                    typeView.findViewById(R.id.ll02).setBackground(null);
                    typeView.findViewById(R.id.ll03).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
                } else {
                    typeView.findViewById(R.id.ll01).setBackground(getResources().getDrawable(R.drawable.sound_light_bg));
                    typeView.findViewById(R.id.ll02).setBackground(null);
                    typeView.findViewById(R.id.ll03).setBackground(null);
                }
                typeDialog.show();
                typeView.findViewById(R.id.ll01).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchMusicType(0);
                        typeDialog.dismiss();
                    }
                });
                typeView.findViewById(R.id.ll02).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchMusicType(1);
                        typeDialog.dismiss();
                    }
                });
                typeView.findViewById(R.id.ll03).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchMusicType(2);
                        typeDialog.dismiss();
                    }
                });
                break;
            case R.id.chords:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        return;
                    }
                }
                // Toggles between keyboard page 1 and chord page 2 in one fragment transaction,
                // moving touch and sound to the shown fragment.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Going to the chord page stops playback and recording and ends any exercise,
                // since those run on the keyboard.
                if (currentPage == 1) {
                    musicNameText.setText("");
                    fragmentTransaction.show(chordFragment);
                    fragmentTransaction.hide(tuneFragment);
                    chordFragment.setTouchEnabled(true);
                    tuneFragment.setSoundEnabled(false);
                    tuneFragment.unregisterListener();
                    chordFragment.registerTouch();
                    if (isRecording) {
                        isRecording = false;
                        recordings.clear();
                    }
                    musicPanel.setVisibility(View.GONE);
                    stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
                    isRangeMode = false;
                    currentTick = 0;
                    startTick = 0;
                    messageHandler.sendEmptyMessage(2);
                    if (playTimer != null) {
                        playTimer.cancel();
                    }
                    scaleGamePanel.setVisibility(View.GONE);
                    scalePanel.setVisibility(View.GONE);
                    chordPanel.setVisibility(View.GONE);
                    if (tuneIndexes.size() > 0) {
                        for (int i = 0; i < tuneIndexes.size(); i++) {
                            tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                        }
                        tuneIndexes.clear();
                    }
                    isScaleGameMode = false;
                    randomButton.setVisibility(View.GONE);
                    chordListButton.setImageResource(R.drawable.chord_lb);
                    gameMode = 0;
                    chordButton.setVisibility(View.VISIBLE);
                    currentPage = 2;
                    fragmentTransaction.commit();
                } else if (currentPage == 2) {
                    fragmentTransaction.hide(chordFragment);
                    fragmentTransaction.show(tuneFragment);
                    randomButton.setVisibility(View.VISIBLE);
                    tuneFragment.registerListener();
                    chordFragment.unregisterTouch();
                    tuneFragment.setSoundEnabled(true);
                    chordFragment.setTouchEnabled(false);
                    fragmentTransaction.commit();
                    chordButton.setVisibility(View.GONE);
                    typeButton.setVisibility(View.VISIBLE);
                    chordListButton.setImageResource(R.drawable.chord_list);
                    currentPage = 1;
                }
                // Saved under currentPage, which initFragments reads at the next start.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putInt("currentPage", currentPage);
                ed.commit();

                break;
            case R.id.suiji:
                showMusicDialog();
                break;
            case R.id.music_close:
                // Closing the song panel stops playback and returns the range and counters to
                // their defaults.
                startTick = 0;
                recordButton.setVisibility(View.VISIBLE);
                musicPanel.setVisibility(View.GONE);
                isPlaying = false;
                if (playTimer != null) {
                    playTimer.cancel();
                }
                tuneFragment.setNumberVisibility(View.GONE);
                stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.play_music));
                tuneCounter = 1;
                tuneFragment.setNumber(tuneCounter);
                isPlayingMusic = false;
                isRangeMode = false;
                playIndex = 1;
                endIndex = defaultEndIndex;
                beginIndex = defaultBeginIndex;
                musicNameText.setText("");
                break;
            case R.id.check_passage:
                // The check screen gets the note count and returns a chosen range under
                // checkRequestCode.
                Intent checkIntent = new Intent(this, CheckPassage.class);
                checkIntent.putExtra("check_number", checkNumber);
                startActivityForResult(checkIntent, checkRequestCode);
                break;
            case R.id.scalegame_close:
                scaleGamePanel.setVisibility(View.GONE);
                if (tuneIndexes.size() > 0) {
                    // The scale game marks only its first note, so only that label needs hiding.
                    tuneFragment.checkLabels[tuneIndexes.get(0) - 1].setVisibility(View.GONE);
                    tuneIndexes.clear();
                }
                isScaleGameMode = false;
                break;
            case R.id.scalegame_order:
                // Needs a game already loaded, since it reads the first target. The returned order
                // restarts the game in onActivityResult.
                tuneFragment.checkLabels[tuneIndexes.get(0) - 1].setVisibility(View.GONE);
                startActivityForResult(new Intent(this, ToneActivity.class).putExtra("playShunxu", playOrder), TONE_ORDER_REQUEST);
                break;
            case R.id.scalegame_location:
                tuneFragment.checkLabels[tuneIndexes.get(0) - 1].setVisibility(View.GONE);
                // The first visit seeds the location screen with the asset's own location.
                if (locationCheck == -1) {
                    locationCheck = locationBase;
                }
                startActivityForResult(new Intent(this, LocationActivity.class).putExtra("location_check", locationCheck), SCALE_GAME_LOCATION_REQUEST);

                break;

            case R.id.scale_play:
                // Starting locks the controls so nothing else moves the keyboard during the run;
                // stopping unlocks them and cancels the scale timer, leaving scalePlayIndex where
                // it stopped so the next start continues from there.
                if (!isScalePlaying) {
                    isScalePlaying = true;
                    isScaleGameMode = false;
                    isScaleDialogReady = true;
                    scalePlayButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.end));
                    startScalePlay();
                } else {
                    isScalePlaying = false;
                    scalePlayButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
                    chordListButton.setClickable(true);
                    randomButton.setClickable(true);
                    typeButton.setClickable(true);
                    metronomeButton.setClickable(true);
                    settingButton.setClickable(true);
                    recordButton.setClickable(true);
                    scaleLocationButton.setClickable(true);
                    scaleCloseButton.setClickable(true);
                    scaleTimer.cancel();
                }
                break;
            case R.id.scale_location:
                // Hides all scale labels before the location screen; the result reloads the
                // practice with the new shift.
                for (int i = 0; i < tuneIndexes.size(); i++) {
                    tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                }
                if (locationCheck == -1) {
                    locationCheck = locationBase;
                }
                startActivityForResult(new Intent(this, LocationActivity.class).putExtra("location_check", locationCheck), SCALE_LOCATION_REQUEST);

                break;
            case R.id.scale_open:
                // Toggles the scale labels; see isScaleListShown.
                if (isScaleListShown) {
                    isScaleListShown = false;
                    scaleOpenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.open));
                    if (tuneIndexes.size() > 0) {
                        for (int i = 0; i < tuneIndexes.size(); i++) {
                            tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    isScaleListShown = true;
                    scaleOpenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.scales_close));
                    if (tuneIndexes.size() > 0) {
                        for (int i = 0; i < tuneIndexes.size(); i++) {
                            tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.scale_close:
                // Closing scale practice clears its labels and targets.
                scalePanel.setVisibility(View.GONE);
                if (tuneIndexes.size() > 0) {
                    for (int i = 0; i < tuneIndexes.size(); i++) {
                        tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                    }
                    tuneIndexes.clear();
                }
                isScaleGameMode = false;
                break;
            case R.id.chord_play:
                playChord();
                break;
            case R.id.chord_location:
                // Same as the scale location button, but the result restarts the chord exercise.
                for (int i = 0; i < tuneIndexes.size(); i++) {
                    tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                }
                if (locationCheck == -1) {
                    locationCheck = locationBase;
                }
                startActivityForResult(new Intent(this, LocationActivity.class).putExtra("location_check", locationCheck), CHORD_LOCATION_REQUEST);

                break;
            case R.id.chord_close:
                chordPanel.setVisibility(View.GONE);
                if (tuneIndexes.size() > 0) {
                    for (int i = 0; i < tuneIndexes.size(); i++) {
                        tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                    }
                    tuneIndexes.clear();
                }
                isScaleGameMode = false;
                break;
            default:
                break;
        }
    }


    /**
     * Shows the song panel in place of any exercise and installs the play and pause handler for
     * the loaded song.
     */
    private void setupPlayButton() {
        musicPanel.setVisibility(View.VISIBLE);
        scaleGamePanel.setVisibility(View.GONE);
        scalePanel.setVisibility(View.GONE);
        chordPanel.setVisibility(View.GONE);
        if (tuneIndexes.size() > 0) {
            for (int i = 0; i < tuneIndexes.size(); i++) {
                tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
            }
            tuneIndexes.clear();
        }
        stopMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing cancels the timer and keeps currentTick for resuming.
                if (isPlayingMusic) {
                    playTimer.cancel();
                    stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
                    isPlayingMusic = false;
                } else {
                    // Once playIndex has reached endIndex, the bounds return to their defaults and
                    // play starts again from the range start.
                    if (playIndex >= endIndex) {
                        endIndex = defaultEndIndex;
                        beginIndex = defaultBeginIndex;
                        playIndex = beginIndex;
                    }
                    tuneFragment.setNumberVisibility(View.VISIBLE);
                    isPlaying = true;
                    // Resumes from currentTick, which a stop or a range end rewinds to
                    // startTick.
                    startPlayback(currentTick);
                    stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.end));
                    isPlayingMusic = true;
                }
            }
        });
    }

    /**
     * Loads a bundled song as the current recording, stops anything sounding and shows the song
     * panel paused at tick 0. The record button stays hidden while the panel is open.
     */
    private void loadSong(String path) {
        String data = readAssetText(path);
        currentTick = 0;
        startTick = 0;
        if (playTimer != null) {
            playTimer.cancel();
        }
        isRangeFinished = false;
        isPlayingMusic = false;
        stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
        isRangeMode = false;
        recordButton.setVisibility(View.GONE);
        if (isRecording) {
            isRecording = false;
        }
        recordButton.setImageResource(R.drawable.record);
        SoundManager.getInstance().stopAll();
        // readAssetText returns an empty string, not null, when the asset cannot be read; that
        // string fails to parse in loadRecordingJson, whose exception is caught, so the panel
        // opens with no notes.
        if (data != null) {
            recordings.clear();
            loadRecordingJson(data);
            setupPlayButton();
        }
    }

    /**
     * Reads a whole asset as text, sizing the buffer from available() and decoding with the
     * platform default charset. An IOException is printed and gives an empty string.
     */
    private String readAssetText(String path) {
        try {
            InputStream assets = getAssets().open(path);
            int size = assets.available();
            byte[] data = new byte[size];
            assets.read(data);
            assets.close();
            return new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores the type, then reloads the sound bank on a new thread, busy-waiting until loading
     * finishes before dismissing processingDialog. switchMusicType creates and shows that dialog,
     * so it has to run first.
     */
    public void applySoundType(final int type) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
        editor.putInt("type", type);
        soundType = type;
        editor.commit();
        new Thread() {
            @Override
            public void run() {
                SoundManager.getInstance().release();
                // Sound banks are numbered from 1, so type 0 loads bank 1.
                SoundManager.getInstance().load(context, type + 1);
                while (!SoundManager.getInstance().isLoaded()) {

                }
                processingDialog.dismiss();
            }
        }.start();
        // The toast shows at once while loading continues in the background.
        Toast.makeText(MainActivity.this, getString(R.string.choise) + typeNames[type], Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a chord pad touch into a key. When isUpover is true chord c maps to key c + 1,
     * otherwise to c + 5, and the set becomes set + 1: set 0, chord 2 gives 1 and 3, or 1 and 7.
     * Chord -1 is ignored.
     */
    @Override
    public void onChordSelected(int set, int chord, boolean isUpover) {
        if (isUpover) {
            if (chord != -1) {
                showTuneWave(set + 1, chord + 1);
            }
        } else {
            if (chord != -1) {
                showTuneWave(set + 1, chord + 5);
            }
        }

    }

    /**
     * Forwards a keyboard key to highlightTune, which records, grades and animates it; -1 is
     * ignored.
     */
    @Override
    public void onKeyPressed(int keyNumber) {
        if (keyNumber != -1) {
            highlightTune(keyNumber, -1);
        }
    }

    /**
     * Adds both fragments into one container and hides the one not on the saved page, so switching
     * pages later only shows and hides. Sound and touch go only to the visible fragment.
     */
    private void initFragments() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        tuneFragment = new KeyboardFragment();
        chordFragment = new ChordFragment();
        currentPage = preferences.getInt("currentPage", 1);
        fragmentTransaction.add(R.id.fragment_content, tuneFragment);
        fragmentTransaction.add(R.id.fragment_content, chordFragment);
        if (currentPage == 2) {
            fragmentTransaction.hide(tuneFragment);
            randomButton.setVisibility(View.GONE);
            chordButton.setVisibility(View.VISIBLE);
            chordListButton.setImageResource(R.drawable.chord_lb);
            chordFragment.setTouchEnabled(true);
            tuneFragment.setSoundEnabled(false);
        } else {
            fragmentTransaction.hide(chordFragment);
            tuneFragment.setSoundEnabled(true);
            chordFragment.setTouchEnabled(false);
        }
        fragmentTransaction.commit();
    }

    /**
     * Beat callbacks post message 7 so the icon swap runs on the UI thread: arg1 1 shows the left
     * image, 2 the pressed one.
     */
    @Override
    public void onEvenBeat() {
        //偶数拍.左
        Message message = new Message();
        message.what = 7;
        message.arg1 = 1;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onOddBeat() {
        //奇数拍.右
        Message message = new Message();
        message.what = 7;
        message.arg1 = 2;
        messageHandler.sendMessage(message);
    }

    /**
     * The first run happens on a new thread, after which the task reposts itself on messageHandler
     * each second, so later runs are on the UI thread. With countdown at 4, runs show 3, 2 and 1
     * through message 4, and the fourth run, three seconds in, posts message 5 to start recording.
     */
    public void startCountdown() {
        Runnable beatTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown <= 0) {
                    messageHandler.sendEmptyMessage(5);
                } else {
                    messageHandler.sendEmptyMessage(4);
                    messageHandler.postDelayed(this, 1000);
                }
            }
        };
        new Thread(beatTask).start();
    }

    /**
     * Starts full playback from tick 0 with the controls locked, or stops it if running. The stop
     * branch cancels and drops the timer without posting message 2.
     */
    public void togglePlayback() {
        if (isPlaying) {
            isPlaying = false;
            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(R.string.playing);

            settingButton.setClickable(false);
            metronomeButton.setLongClickable(false);
            metronomeButton.setClickable(false);
            adButton.setClickable(false);
            typeButton.setClickable(false);
            randomButton.setClickable(false);
            chordListButton.setClickable(false);
            recordPauseButton.setVisibility(View.VISIBLE);
            recordPauseButton.setImageResource(R.drawable.playing_icon);
            ((AnimationDrawable) recordPauseButton.getDrawable()).start();
            recordButton.setVisibility(View.GONE);
            isPlaying = true;
            isRangeMode = false;
            startPlayback(0);
        }
    }

    /**
     * fromTick范围 0-
     */
    private void startPlayback(final long fromTick) {
        // Ticks are counted from fromTick, and incrementAndGet runs before the lookup, so the first
        // key examined is fromTick + 1. Passing the saved currentTick resumes one tick after the
        // point where the last run stopped.
        final AtomicLong counter = new AtomicLong(fromTick);
        // A fresh Timer fires every 10 ms, the same tick unit used when recording, so tick 523
        // sounds 5.23 s after fromTick 0. It runs on the timer thread, so view changes go through
        // messageHandler.
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long key = counter.incrementAndGet();
                currentTick = key;
                if (recordings.containsKey(key)) {
                    // Range mode counts note ticks from playIndex. At the tick for endIndex the
                    // timer is cancelled, but that tick's notes still play below, so the last note
                    // of the range sounds.
                    if (isRangeMode) {//范围播放
                        if (playIndex + 1 > endIndex) {//立即结束
                            playTimer.cancel();
                            Message stopMessage = new Message();
                            stopMessage.what = 2;
                            messageHandler.sendMessage(stopMessage);
                            isRangeFinished = true;
                            // Rewinding currentTick to startTick lets the stop button replay the
                            // same range from its start.
                            currentTick = startTick;
                        }
                        Message message = new Message();
                        message.what = 10;
                        message.arg1 = playIndex;
                        messageHandler.sendMessage(message);
                        playIndex++;
                    } else {//全局播放
                        //播放进度同步
                        Message message = new Message();
                        message.what = 10;
                        message.arg1 = tuneCounter;
                        messageHandler.sendMessage(message);
                        tuneCounter++;
                    }

                    // Indexes stored by loadRecordingJson are one higher than in the JSON, so
                    // subtracting one hands highlightTune the JSON value, and message 1 subtracts
                    // one again before scrolling.
                    for (TuneNote tune : recordings.get(key)) {
                        int index = tune.getIndex();
                        if (index < BEAT_OFFSET) {//常规音
                            highlightTune(tune.getIndex() - 1, -1);
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = tune.getIndex();
                            message.obj = tune.getView();
                            messageHandler.sendMessage(message);
                        } else {//节拍
                            Message beatMessage = new Message();
                            beatMessage.what = 3;
                            beatMessage.arg1 = index - BEAT_OFFSET;
                            messageHandler.sendMessage(beatMessage);
                        }
                    }
                    // An empty list is the end marker written when recording stops. Reaching it
                    // ends playback and rewinds currentTick.
                    List tuneList = recordings.get(key);
                    if (tuneList.isEmpty()) {
                        playTimer.cancel();
                        Message message = new Message();
                        message.what = 2;
                        messageHandler.sendMessage(message);
                        currentTick = startTick;
                        if (isRangeMode) {//范围播放
                            isRangeFinished = true;
                        }
                    }
                }
            }
        }, 0, 10);
    }

    /**
     * Parses a JSON array of objects holding a time tick and a tunes array, adding one to every
     * tune index as it is stored. timeList follows array order. Callers clear recordings first,
     * and entries with the same time replace earlier ones. A parse error is printed, keeps
     * whatever loaded before it and leaves checkNumber unchanged.
     */
    private void loadRecordingJson(String json) {
        timeList.clear();

        try {
            JSONArray recordingList = new JSONArray(json);
            for (int i = 0; i < recordingList.length(); i++) {
                JSONObject recording = recordingList.getJSONObject(i);
                // time is read as an int and widened to the long map key.
                long time = recording.getInt("time");
                JSONArray tunes = recording.getJSONArray("tunes");
                List<TuneNote> list = new ArrayList<>();
                for (int j = 0; j < tunes.length(); j++) {
                    int tuneIndex = tunes.getInt(j);
                    tuneIndex = tuneIndex + 1;
                    list.add(new TuneNote(tuneIndex, null));
                }
                timeList.add(time);
                recordings.put(time, list);
            }
            checkNumber = recordings.size() - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily created dialogs: saveDialog serves saveRecording and showSaveDialog, processingDialog
     * serves switchMusicType and applySoundType, and countdownDialog serves message 4.
     */
    private com.lordavia.common.widget.LoadingDialog saveDialog;
    private com.lordavia.common.widget.LoadingDialog processingDialog;
    private com.lordavia.common.widget.CountdownDialog countdownDialog;

    /**
     * First stage of saving: a blocking dialog shows while the sound engine prepares the take,
     * then a name dialog opens on success or a toast reports failure. The dialog cannot be
     * cancelled, so only those callbacks close it.
     */
    private void saveRecording() {
        if (saveDialog == null) {
            saveDialog = new com.lordavia.common.widget.LoadingDialog(this);
            saveDialog.showProgress(false);
            saveDialog.setMessageText(getString(R.string.saveing));
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setCancelable(false);
            saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        saveDialog.setMessageText(getString(R.string.in_processing));
        saveDialog.show();
        SoundManager.getInstance().prepareSave(new SoundCallbacks.SaveCallback() {
            @Override
            public void onSaveSuccess() {
                saveDialog.dismiss();
                showSaveDialog();
            }

            @Override
            public void onSaveFailed() {
                saveDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a file name and whether to overwrite, then saves the audio; cancelling stops every
     * sound.
     */
    private void showSaveDialog() {
        SaveRecordingDialog dialog = new SaveRecordingDialog(this, getResources());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnSaveListener(new SaveRecordingDialog.OnSaveListener() {
            @Override
            public void onSave(String fileName, boolean overwrite) {
                saveDialog.setMessageText(getString(R.string.saveing));
                saveDialog.show();
                SoundManager.getInstance().saveToFile(new SoundCallbacks.SaveFileCallback() {
                    @Override
                    public void onFileSaved(String filePath) {
                        saveDialog.dismiss();
                        if (TextUtils.isEmpty(filePath)) {
                            Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            showFileDialog(filePath);
                        }

                        // 同时把录音的音符数据写成文本文件
                        try {
                            // The notes text file is written whether or not the audio save
                            // returned a path, named from the app name and the current time in the
                            // folder FileStorage reports. The US locale keeps the digits in the
                            // name ASCII.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                            String notesFileName = MyApp.getContext().getString(R.string.app_name_common) + "_" + sdf.format(new Date()) + ".txt";
                            String path = FileStorage.getStorageDir(MyApp.getContext());
                            String notesPath = path + File.separator + notesFileName;
                            String txt = RecordingSerializer.serialize(recordings);
                            FileOutputStream fileOutput = new FileOutputStream(notesPath);
                            fileOutput.write(txt.getBytes());
                            fileOutput.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, fileName, overwrite);
            }

            @Override
            public void onCancel() {
                SoundManager.getInstance().stopAll();
            }
        });
        dialog.show();
    }

    /**
     * Offers the saved file for playing or deleting; a toast reports a delete only when it
     * succeeds.
     */
    private void showFileDialog(String filePath) {
        PlayFileDialog playFileDialog = new PlayFileDialog(this, 1, filePath, new PlayFileDialog.Callback() {
            @Override
            public void onDelete(String filePath) {
                File file = new File(filePath);
                if (file.delete()) {
                    Toast.makeText(MainActivity.this,
                            MainActivity.this.getResources().getString(R.string.delete_succeed, file.getName()),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPlay() {
                // Playing switches to the keyboard page, then passes recordings through the
                // serializer and loadRecordingJson so timeList and checkNumber follow the take
                // before playback starts.
                if (currentPage == 2) {
                    chordListButton.performClick();
                }
                String recordJson = RecordingSerializer.serialize(recordings);
                loadRecordingJson(recordJson);
                togglePlayback();
            }
            @Override
            public void onClose() {

            }
        });
        playFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        playFileDialog.show();
    }

    /**
     * Applies results from the passage check, order and location screens, and can load a recording
     * passed back under recordJson. The range branch runs before the null check because it reads
     * its bounds from the data preferences, not the Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == checkRequestCode && resultCode == Activity.RESULT_OK) {
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            // A stored begin of 0, or none at all, means the first note.
            if (sp.getInt("begin", 0) == 0) {
                beginIndex = 1;
                defaultBeginIndex = 1;
            } else {
                beginIndex = sp.getInt("begin", 0);
                defaultBeginIndex = beginIndex;
            }
            // Maps the 1-based beginIndex onto timeList. If beginIndex is larger than the list,
            // startTick keeps whatever it held before.
            for (int j = 0, i = 0; i < timeList.size(); i++) {
                j = i + 1;
                if (j == beginIndex) {
                    startTick = (long) timeList.get(i);
                    break;
                }
            }
            playIndex = beginIndex;
            // Starting ten ticks early gives a 100 ms lead: with timeList [120, 250, 400] and
            // begin 2, startTick is 240 and playback reaches tick 250 ten ticks later.
            startTick = startTick - 10;
            currentTick = startTick;
            // A missing end reads as 0.
            endIndex = sp.getInt("end", 0);
            defaultEndIndex = endIndex;
            isRangeMode = true;
        }
        // Back on the order and location screens returns no Intent: nothing to apply.
        if (data == null) {
            return;
        }
        if (requestCode == TONE_ORDER_REQUEST) {
            // The new order takes effect at once by rebuilding the game.
            playOrder = data.getIntExtra("playShunxu", 0);
            startScaleGame(selectedIndex);
        }
        if (requestCode == SCALE_GAME_LOCATION_REQUEST) {
            // The offset is relative to the asset's own location: base 8 and choice 10 shift every
            // note up by 2.
            int location = data.getIntExtra("location_check", 0);
            locationOffset = location - locationBase;
            locationCheck = location;
            startScaleGame(selectedIndex);
        }
        if (requestCode == SCALE_LOCATION_REQUEST) {
            int location = data.getIntExtra("location_check", 0);
            locationOffset = location - locationBase;
            locationCheck = location;
            startScalePractice(selectedIndex);
        }
        if (requestCode == CHORD_LOCATION_REQUEST) {
            int location = data.getIntExtra("location_check", 0);
            locationOffset = location - locationBase;
            locationCheck = location;
            startChordGame(selectedIndex);
        }

        Bundle bundle = data.getExtras();
        String jsonData = null;
        if (bundle != null)//jsonData 获取数据
            jsonData = bundle.getString("recordJson");

        // Unlike loadRecordingJson, this parse keeps indexes as they arrive and leaves timeList
        // alone. Playback starts 10 ms later on the main thread.
        if (jsonData != null) {
            recordings.clear();
            try {
                JSONArray recordingList = new JSONArray(jsonData);
                for (int i = 0; i < recordingList.length(); i++) {
                    JSONObject recording = recordingList.getJSONObject(i);
                    long time = recording.getInt("time");
                    JSONArray tunes = recording.getJSONArray("tunes");
                    List<TuneNote> list = new ArrayList<>();
                    for (int j = 0; j < tunes.length(); j++) {
                        int tuneIndex = tunes.getInt(j);
                        list.add(new TuneNote(tuneIndex, null));
                    }
                    recordings.put(time, list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            new Handler().postDelayed(new Runnable() {
                public void run() {
                    togglePlayback();
                }
            }, 10);
        }

    }

    /**
     * Handles a chord pad key: finds views by name, tells the chord fragment which stream is
     * sounding, records the key while capturing and animates the string. A chordSoundIndex of -2
     * means the key is the index itself; otherwise index 1 with key 3 resolves views tuns1 and
     * stn3.
     */
    private void showTuneWave(int index, int chordSoundIndex) {
        int keyIndex = 0;
        if (chordSoundIndex == -2) {
            keyIndex = index;
        } else {
            keyIndex = chordSoundIndex;
        }
        final int tunId = getResources().getIdentifier("tuns" + index, "id", getPackageName());
        final int id = getResources().getIdentifier("stn" + keyIndex, "id", getPackageName());// getIdentifier获取哪种类型的id
        final ImageView tuns = (ImageView) findViewById(tunId);
        final WaveView stn = (WaveView) findViewById(id);


        int streamId = SoundManager.getInstance().getStreamForView(stn.getId());
        if (streamId != 0) {
            chordFragment.addPlayingStream(streamId);
        }
        // Same tick rule as highlightTune: notes in one 10 ms slot share a list.
        if (isRecording) {
            long t = (System.currentTimeMillis() - recordStartTime) / 10;
            TuneNote note = new TuneNote(keyIndex, stn);
            if (recordings.containsKey(t)) {
                recordings.get(t).add(note);
            } else {
                List<TuneNote> notes = new ArrayList<>();
                notes.add(note);
                recordings.put(t, notes);
            }

        }
        // The worker thread only posts the animation back to the UI thread.
        final Thread thread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                animateTuneView(tuns);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        };
        thread.start();
    }

    /**
     * Shared note path for keys, playback, scale play and answer replay, so it may run on the UI,
     * timer or worker threads. In order it grades a scale game answer, binds the key to its sound
     * stream, posts a hint label, records the note and animates the wave and string.
     */
    private void highlightTune(int index, int scalePosition) {
        // Only in the scale game with grading on is a note checked; the see-answer button clears
        // isScaleGameMode so replayed notes are not graded.
        if (isScaleGameMode && gameMode == 3) {
            answerIndexes.add(index);
            checkScaleAnswer(index);
        }
        final int id = getResources().getIdentifier("stn" + index, "id", getPackageName());// getIdentifier获取哪种类型的id
        final WaveView stn = (WaveView) findViewById(id);
        if (stn != null) {
            int streamId = SoundManager.getInstance().getStreamForView(stn.getId());
            tuneFragment.bindKeyToView(index, streamId);
        }
        // scalePosition travels as arg2 so message 6 can tell scale play from free playing.
        if(this.hintMode.equals("1")){
        	Message message = new Message();
        	message.what = 6;
        	message.arg1 = index - 1;
        	message.arg2 = scalePosition;
        	messageHandler.sendMessage(message);
        }

        // Recording key is ticks since recordStartTime: a note at 1,234 ms goes under 123, joining
        // any list already there.
        if (isRecording) {
            long t = (System.currentTimeMillis() - recordStartTime) / 10;
            TuneNote note = new TuneNote(index, stn);
            if (recordings.containsKey(t)) {
                recordings.get(t).add(note);
            } else {
                List<TuneNote> notes = new ArrayList<>();
                notes.add(note);
                recordings.put(t, notes);
            }
        }
        final Thread thread = new Thread() {
            public void run() {
                try {
                    synchronized (this) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Wave style applies only when the ripple is on; style 0 replaces
                                // the fill with an orange outline.
                                if (waveSetting.equals("1")) {
                                    stn.setMaxRadius(70);
                                    stn.setStyle(Paint.Style.FILL_AND_STROKE);
                                    if (waveStyle == 0) {
                                        stn.setStyle(Paint.Style.STROKE);
                                        stn.setSpeed(200);
                                        stn.setColor(Color.rgb(241, 135, 5));//橙色
                                    }
                                    if (waveStyle == 1) {
                                        stn.setSpeed(200);
                                        stn.setColor(Color.rgb((int) (Math.random() * 220), (int) (Math.random() * 220), (int) (Math.random() * 220)));
                                    }
                                    if (waveStyle == 2) {
                                        stn.setSpeed(700);
                                        stn.setColor(Color.rgb((int) (Math.random() * 220), (int) (Math.random() * 220), (int) (Math.random() * 220)));
                                    }
                                    stn.setInterpolator(new LinearOutSlowInInterpolator());
                                    stn.start();
                                }
                                final ImageView tunsline1 = (ImageView) findViewById(R.id.tunsline1);
                                final ImageView tunsline2 = (ImageView) findViewById(R.id.tunsline2);
                                final ImageView tunsline3 = (ImageView) findViewById(R.id.tunsline3);
                                final ImageView tunsline4 = (ImageView) findViewById(R.id.tunsline4);
                                // Keys 1 to 4 light their own string; above that, below 27 lights
                                // the first, below 49 the second, below 71 the third and anything
                                // else the fourth, so key 30 lights the second.
                                if (index == 1) {
                                    animateTuneView(tunsline1);
                                } else if (index == 2) {
                                    animateTuneView(tunsline2);
                                } else if (index == 3) {
                                    animateTuneView(tunsline3);
                                } else if (index == 4) {
                                    animateTuneView(tunsline4);
                                } else if (index < 27) {
                                    animateTuneView(tunsline1);
                                } else if (index < 49) {
                                    animateTuneView(tunsline2);
                                } else if (index < 71) {
                                    animateTuneView(tunsline3);
                                } else {
                                    animateTuneView(tunsline4);
                                }


                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        };
        thread.start();
    }

    /**
     * When playback runs, stops it and clears the exercise panels before finishing; message 2
     * resets the controls.
     */
    @Override
    public void finish() {
        if (isPlaying) {
            playTimer.cancel();
            recordButton.setVisibility(View.VISIBLE);
            musicPanel.setVisibility(View.GONE);
            scaleGamePanel.setVisibility(View.GONE);
            chordPanel.setVisibility(View.GONE);
            scalePanel.setVisibility(View.GONE);
            if (tuneIndexes.size() > 0) {
                tuneIndexes.clear();
            }
            isScaleGameMode = false;
            Message m = new Message();
            m.what = 2;
            messageHandler.sendMessage(m);
        }
        super.finish();
    }

    /**
     * Listeners receive each touch from dispatchTouchEvent until they are removed.
     */
    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * Passes every event to the listeners first, then dispatches normally; listeners cannot
     * consume it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener listener : touchListeners) {
            if (listener != null) {
                listener.onTouch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Callback for raw touches anywhere on the activity.
     */
    public interface TouchListener {
        public void onTouch(MotionEvent event);
    }

    /**
     * Loads the string animation on each call; starting it replaces any animation already running
     * on that line.
     */
    private void animateTuneView(ImageView tunsline) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_string1);
        tunsline.startAnimation(animation);
    }

    /**
     * Reports the main page to analytics.
     */
    @Override
    protected void onStart() {
        super.onStart();
        com.lordavia.core.service.analytics.Analytics.getInstance().onPageStart("主界面");
    }

    /**
     * Unlocks the main buttons and rereads settings other screens may have changed. If the sound
     * engine is not ready the activity hands over to the splash screen; otherwise sound resumes,
     * the wake lock is taken and the keyboard gets its delay, repeat and bend settings.
     */
    @Override
    protected void onResume() {
        settingButton.setClickable(true);
        chordListButton.setClickable(true);
        randomButton.setClickable(true);
        chordButton.setClickable(true);
        SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
        waveStyle = settings.getInt("dt", 0);
        waveSetting = settings.getString("Wave", "1");
        hintMode = settings.getString("hint", "0");
        readyState = settings.getInt("ready", 1);
        settings.edit().commit();

        super.onResume();
        Log.e("test", "onResume");
        if (!SoundManager.getInstance().isInitialized()) {
            isExiting = true;
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            SoundManager.getInstance().resume();
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            tuneFragment.delayMs = settings.getInt("sound_time", 300);
            tuneFragment.repeatMode = settings.getInt("sound_control", 0);
            tuneFragment.bendMode = settings.getString("solo", "Null");
        }
    }

    /**
     * Stops playback, ends any exercise, stops the metronome and releases the wake lock, so
     * returning starts with no exercise or timer running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("test", "onPause");
        if (isPlaying && playTimer != null) {
            playTimer.cancel();
            Message m = new Message();
            m.what = 2;
            messageHandler.sendMessage(m);
        }

        chordPanel.setVisibility(View.GONE);
        scaleGamePanel.setVisibility(View.GONE);
        scalePanel.setVisibility(View.GONE);
        if (tuneIndexes.size() > 0) {
            for (int i = 0; i < tuneIndexes.size(); i++) {
                tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
            }
            tuneIndexes.clear();
        }
        isScaleGameMode = false;
        if (metronome.isPlaying()) {
            metronomeButton.setImageResource(R.drawable.metronome);
            metronome.stop();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Releases the sound engine unless the activity is handing over to the splash screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("test", "onDestroy");
        if (!isExiting) {
            SoundManager.getInstance().release();
        }

        BroadcastHelper.unregister(closeReceiver);
    }

    /**
     * The first back press opens the exit dialog and is consumed; repeats from a held key go to
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        BottomExitDialog exitDialog = new BottomExitDialog();
        exitDialog.show(getFragmentManager(), "BottomExitDialogFragment");
    }

    /**
     * Same handling as the player extra in onCreate, for an activity that is already running.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String playerJson = intent.getStringExtra("player");
        if (playerJson != null) {//播放音乐
            recordings.clear();
            if (currentPage == 2) {
                chordListButton.performClick();
            }
            loadRecordingJson(playerJson);
            togglePlayback();
        }
    }

    /**
     * Runs on the UI thread and carries out view changes for numbered messages: 1 scroll, 2 stop
     * and reset, 3 beat, 4 countdown number, 5 and 11 start recording, 6 key label, 7 metronome
     * image, 8 scale game success, 9 scale play done, 10 note counter. It acts only while the weak
     * reference still holds the activity.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        private MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    int index = msg.arg1 - 1;
                    // msg.arg1 is a 1-based tune index, while the keyboard scrolls by 0-based
                    // position.
                    tuneFragment.scrollToKey(index);

                } else if (msg.what == 2) {//停止
                    countText.setVisibility(View.GONE);
                    recordPauseButton.setVisibility(View.GONE);
                    settingButton.setClickable(true);
                    metronomeButton.setClickable(true);
                    metronomeButton.setLongClickable(true);
                    adButton.setClickable(true);
                    typeButton.setClickable(true);
                    randomButton.setClickable(true);
                    chordListButton.setClickable(true);
                    // While the song panel plays, the record button stays hidden as loadSong left
                    // it.
                    if (!isPlayingMusic) {
                        activity.recordButton.setVisibility(View.VISIBLE);
                        activity.recordButton.setImageResource(R.drawable.record);
                        activity.recordButton.setClickable(true);
                    }
                    isPlayingMusic = false;
                    stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
                    tuneFragment.setNumberVisibility(View.GONE);
                    tuneFragment.setNumber(1);
                    tuneCounter = 1;
                    // The end toast appears only when isPlaying was set, so resets sent while idle
                    // stay silent.
                    if (isPlaying) {
                        Toast.makeText(activity, R.string.playover, Toast.LENGTH_SHORT).show();
                    }
                    isPlaying = false;
                } else if (msg.what == 3) {
                    // 录音中的节拍记录，不做处理
                } else if (msg.what == 4) {
                    // Reuses the countdown dialog while it is showing and builds a new one
                    // otherwise.
                    if (countdownDialog != null) {
                        if (countdownDialog.isShowing()) {
                            countdownDialog.setCount(String.valueOf(countdown));
                        } else {
                            countdownDialog = new com.lordavia.common.widget.CountdownDialog(context);
                            countdownDialog.setCancelable(false);
                            countdownDialog.setCount(String.valueOf(countdown));
                            countdownDialog.show();
                        }
                    } else {
                        countdownDialog = new com.lordavia.common.widget.CountdownDialog(context);
                        countdownDialog.setCancelable(false);
                        countdownDialog.setCount(String.valueOf(countdown));
                        countdownDialog.show();
                    }
                } else if (msg.what == 5) {
                    // Recording time starts when the countdown ends, not when the button was
                    // pressed.
                    countdownDialog.dismiss();
                    ((AnimationDrawable) activity.recordButton.getDrawable()).start();
                    isRecording = true;
                    recordStartTime = System.currentTimeMillis();
                    recordings.clear();
                    SoundManager.getInstance().startRecording();
                } else if (msg.what == 6) {
                    // arg1 is a 0-based label index. The label shows at once and hides after 600
                    // ms unless it marks a note of the current exercise.
                    final int index = msg.arg1;
                    if (tuneFragment.checkLabels[index] != null) {
                        tuneFragment.checkLabels[index].setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }

                    // In scale practice and chord mode, scale play passes its position in arg2 and
                    // the label stays only for the expected note; a free press with arg2 -1 keeps
                    // it if the key is anywhere in tuneIndexes. With targets [5, 7, 9], pressing
                    // key 7 arrives as index 6 and stays lit.
                    if (gameMode == 2 || gameMode == 4) {
                        if (msg.arg2 != -1) {
                            if (tuneIndexes.size() > 0) {
                                if (index + 1 != tuneIndexes.get(msg.arg2)) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            tuneFragment.checkLabels[index].setVisibility(View.INVISIBLE);
                                        }
                                    }, 600);
                                }
                            }
                        } else {
                            boolean shouldHide = true;
                            for (int i = 0; i < tuneIndexes.size(); i++) {
                                if (tuneIndexes.size() > 0) {
                                    if (index + 1 == tuneIndexes.get(i)) {
                                        shouldHide = false;
                                    }
                                }
                            }
                            if (shouldHide) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        tuneFragment.checkLabels[index].setVisibility(View.INVISIBLE);
                                    }
                                }, 600);
                            }
                        }
                    } else if (!isScaleGameMode) {
                        // Outside those modes and the scale game, every label hides after 600 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                tuneFragment.checkLabels[index].setVisibility(View.INVISIBLE);
                            }
                        }, 600);
                    } else if (isScaleGameMode) {
                        // During the scale game only the first target keeps its label.
                        if (tuneIndexes.size() > 0) {
                            if (index + 1 != tuneIndexes.get(0)) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        tuneFragment.checkLabels[index].setVisibility(View.INVISIBLE);
                                    }
                                }, 600);
                            }
                        }
                    }


                } else if (msg.what == 7) {// 节拍开始
                    if (msg.arg1 == 1) {
                        activity.metronomeButton.setImageResource(R.drawable.metronome_left);
                    } else {
                        activity.metronomeButton.setImageResource(R.drawable.metronome_pressed);
                    }
                } else if (msg.what == 8) {//音阶游戏完成

                    // Unlocks what playCorrectAnswers locked, then shows a 1200 px wide success
                    // dialog.
                    scaleGameOrderButton.setClickable(true);
                    scaleGameCloseButton.setClickable(true);
                    chordListButton.setClickable(true);
                    randomButton.setClickable(true);
                    typeButton.setClickable(true);
                    metronomeButton.setClickable(true);
                    settingButton.setClickable(true);
                    recordButton.setClickable(true);

                    View succeedView = LayoutInflater.from(context).inflate(R.layout.scale_succeed_dialog, null);
                    final android.app.AlertDialog succeedDialog = new android.app.AlertDialog.Builder(context).setCancelable(false).setView(succeedView).show();
                    WindowManager.LayoutParams succeedParams = succeedDialog.getWindow().getAttributes();
                    succeedParams.width = 1200;
                    succeedDialog.getWindow().setAttributes(succeedParams);
                    ((Button) succeedView.findViewById(R.id.scale_dialog_again)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            succeedDialog.dismiss();

                            // Again reloads the same asset with the current order and offset and
                            // marks only the first note.
                            String noteJson = readAssetText(scaleNames[selectedIndex] + ".json");
                            expectedIndex = 0;
                            tuneIndexes.clear();
                            isScaleGameMode = true;
                            parseTuneJson(noteJson);
                            tuneFragment.scrollToKey(tuneIndexes.get(0));
                            tuneFragment.checkLabels[tuneIndexes.get(0) - 1].setVisibility(View.VISIBLE);


                        }
                    });
                    ((Button) succeedView.findViewById(R.id.scale_dialog_next)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            succeedDialog.dismiss();
                            // Next wraps to the first scale after the last.
                            if (selectedIndex + 1 == scaleNames.length) {
                                startScaleGame(0);
                            } else {
                                startScaleGame(selectedIndex + 1);
                            }
                        }
                    });
                } else if (msg.what == 9) {//音阶播放完毕
                    // Restores the play icon and unlocks the controls locked by startScalePlay.
                    scalePlayButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
                    chordListButton.setClickable(true);
                    randomButton.setClickable(true);
                    typeButton.setClickable(true);
                    metronomeButton.setClickable(true);
                    settingButton.setClickable(true);
                    recordButton.setClickable(true);
                    scaleLocationButton.setClickable(true);
                    scaleCloseButton.setClickable(true);
                } else if (msg.what == 10) {//tune number

                    tuneFragment.setNumber(msg.arg1);

                } else if (msg.what == 11) {

                    ((AnimationDrawable) activity.recordButton.getDrawable()).start();
                    // Same start as message 5, used when readyState 0 skips the countdown.
                    isRecording = true;
                    recordStartTime = System.currentTimeMillis();
                    recordings.clear();
                    SoundManager.getInstance().startRecording();
                }
            }
        }
    }

    /**
     * Timer for startScalePlay, cancelled by the scale play button or once every note has played.
     */
    private Timer scaleTimer;

    /**
     * Grades one pressed key against tuneIndexes[expectedIndex]. A miss shows the result dialog
     * once and restarts the attempt from the first note; a hit advances, and a hit on the last
     * note ends the game with message 8. With targets [5, 7, 9], pressing 5, 7 and 9 moves
     * expectedIndex through 0, 1 and 2 and then finishes.
     */
    private void checkScaleAnswer(int index) {
        if (tuneIndexes.size() > 0 && index != tuneIndexes.get(expectedIndex)) {
            //弹出答案窗口
            if (isScaleDialogReady) {
                showScaleResultDialog();
            }
            // The list is cleared after the dialog has built its text, so the dialog shows the
            // failed attempt.
            answerIndexes.clear();
            expectedIndex = 0;
        } else {
            int listSize = tuneIndexes.size();
            if (expectedIndex + 1 == listSize) {
                expectedIndex = 0;
                isScaleGameMode = false;
                answerIndexes.clear();
                messageHandler.sendEmptyMessage(8);
            } else {
                expectedIndex++;
            }
        }
    }

    /**
     * Replays the target notes 400 ms apart on a worker thread with the main controls locked, then
     * reuses message 8 to unlock them and offer again or next.
     */
    private void playCorrectAnswers() {
        new Thread() {
            @Override
            public void run() {
                scaleGameOrderButton.setClickable(false);
                scaleGameCloseButton.setClickable(false);
                chordListButton.setClickable(false);
                randomButton.setClickable(false);
                typeButton.setClickable(false);
                metronomeButton.setClickable(false);
                settingButton.setClickable(false);
                recordButton.setClickable(false);
                for (int i = 0; i < tuneIndexes.size(); i++) {
                    highlightTune(tuneIndexes.get(i), -1);
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                messageHandler.sendEmptyMessage(8);
            }
        }.start();
    }

    /**
     * Plays the scale on a 10 ms timer, one note every 40 ticks, about 400 ms apart, passing the
     * position so message 6 keeps target labels lit. Three notes sound at ticks 40, 80 and 120;
     * tick 121 sees the end, posts message 9 and resets the index.
     */
    private void startScalePlay() {
        chordListButton.setClickable(false);
        randomButton.setClickable(false);
        typeButton.setClickable(false);
        metronomeButton.setClickable(false);
        settingButton.setClickable(false);
        recordButton.setClickable(false);
        scaleLocationButton.setClickable(false);
        scaleCloseButton.setClickable(false);
        scaleTimer = new Timer();
        final AtomicLong counter = new AtomicLong(0);
        scaleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long time = counter.incrementAndGet();
                if (scalePlayIndex == tuneIndexes.size()) {
                    scaleTimer.cancel();
                    isScalePlaying = false;
                    messageHandler.sendEmptyMessage(9);
                    scalePlayIndex = 0;
                }
                if (time % 40 == 0) {
                    highlightTune(tuneIndexes.get(scalePlayIndex), scalePlayIndex);
                    scalePlayIndex++;
                }
            }
        }, 0, 10);
    }

    /**
     * Plays the chord notes 200 ms apart on a worker thread. The play button is locked too, so
     * runs cannot overlap, and every locked control is unlocked once the notes finish.
     */
    private void playChord() {
        chordListButton.setClickable(false);
        randomButton.setClickable(false);
        typeButton.setClickable(false);
        metronomeButton.setClickable(false);
        settingButton.setClickable(false);
        recordButton.setClickable(false);
        scaleLocationButton.setClickable(false);
        scaleCloseButton.setClickable(false);
        chordPlayButton.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < tuneIndexes.size(); i++) {
                    highlightTune(tuneIndexes.get(i), -1);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                chordListButton.setClickable(true);
                randomButton.setClickable(true);
                typeButton.setClickable(true);
                metronomeButton.setClickable(true);
                settingButton.setClickable(true);
                recordButton.setClickable(true);
                scaleLocationButton.setClickable(true);
                scaleCloseButton.setClickable(true);
                chordPlayButton.setClickable(true);
            }
        }.start();

    }

    /**
     * Shows the expected notes beside the pressed ones, named through noteNames by index minus
     * one. Cancel keeps the game for another try, close ends it and clears the labels, and see
     * plays the answer; each button reopens the dialog gate.
     */
    private void showScaleResultDialog() {
        isScaleDialogReady = false;
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.scale_dialog, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(MainActivity.this).setCancelable(false).setView(dialogView).show();
        String correctAnswer = "";
        for (int i = 0; i < tuneIndexes.size(); i++) {
            correctAnswer = correctAnswer + noteNames[tuneIndexes.get(i) - 1] + "  ";
        }
        String yourAnswer = "";
        for (int i = 0; i < answerIndexes.size(); i++) {
            yourAnswer = yourAnswer + noteNames[answerIndexes.get(i) - 1] + "  ";
        }
        ((TextView) dialogView.findViewById(R.id.correct_check)).setText(correctAnswer);
        ((TextView) dialogView.findViewById(R.id.you_check)).setText(yourAnswer);
        ((Button) dialogView.findViewById(R.id.scale_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isScaleDialogReady = true;
            }
        });
        ((Button) dialogView.findViewById(R.id.scale_dialog_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameMode = 0;
                scaleGamePanel.setVisibility(View.GONE);
                if (tuneIndexes.size() > 0) {
                    for (int i = 0; i < tuneIndexes.size(); i++) {
                        tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
                    }
                    tuneIndexes.clear();
                }
                isScaleDialogReady = true;
                dialog.dismiss();
            }
        });
        ((Button) dialogView.findViewById(R.id.scale_dialog_see)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isScaleGameMode = false;
                isScaleDialogReady = true;
                playCorrectAnswers();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 1200;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Fills a list page with the song names; the adapter also gets this activity.
     */
    public void setupSongList(final View view) {
        RecyclerView lv = (RecyclerView) view.findViewById(R.id.audioListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        lv.setLayoutManager(llm);
        lv.setAdapter(new MainMenuAdapter(this, songNames, MainActivity.this));
    }

    /**
     * Scale game page, listing scaleNames.
     */
    public void setupScaleGameList(final View view) {
        RecyclerView lv = (RecyclerView) view.findViewById(R.id.audioListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        lv.setLayoutManager(llm);
        lv.setAdapter(new FileMenuAdapter(this, scaleNames, MainActivity.this));
    }

    /**
     * Leaves any exercise, switches to the keyboard page and loads the bundled song at the given
     * position; positions outside 0 to 14 only reset state.
     */
    public void playSongByIndex(int index) {
        if (tuneIndexes.size() > 0) {
            for (int i = 0; i < tuneIndexes.size(); i++) {
                tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
            }
        }
        tuneCounter = 1;
        tuneFragment.setNumber(tuneCounter);
        tuneFragment.setNumberVisibility(View.GONE);
        if (playMusicDialog != null) {
            playMusicDialog.dismiss();
        }
        // The chords button toggles back to the keyboard page.
        if (currentPage == 2) {
            chordListButton.performClick();
        }
        scaleGamePanel.setVisibility(View.GONE);
        if (tuneIndexes.size() > 0) {
            tuneIndexes.clear();
        }
        isScaleGameMode = false;

        switch (index) {
            case 0:
                musicNameText.setText("Born");
                loadSong("born.json");
                break;
            case 1:
                musicNameText.setText("Bites Dust");
                loadSong("bites dust.json");
                break;
            case 2:
                musicNameText.setText("Smells");
                loadSong("Smells.json");
                break;
            case 3:
                musicNameText.setText("Carry");
                loadSong("Carry.json");
                break;
            case 4:
                musicNameText.setText("Breathtake");
                loadSong("breathtake.json");
                break;
            case 5:
                musicNameText.setText("ACDC - Highway to Hell");
                loadSong("ACDC - Highway to Hell.json");
                break;
            case 6:
                musicNameText.setText("Adamski - Killer");
                loadSong("Adamski - Killer.json");
                break;
            case 7:
                musicNameText.setText("Addams Family Theme");
                loadSong("Addams Family Theme.json");
                break;
            case 8:
                musicNameText.setText("Aerosmith - Walk This Way");
                loadSong("Aerosmith - Walk This Way.json");
                break;
            case 9:
                musicNameText.setText("Blue Oyster Cult - Dont Fear the Reaper");
                loadSong("Blue Oyster Cult - Dont Fear the Reaper.json");
                break;
            case 10:
                musicNameText.setText("ACDC - Back in Black");
                loadSong("ACDC - Back in Black.json");
                break;
            case 11:
                musicNameText.setText("Alice Cooper - Schools Out");
                loadSong("Alice Cooper - Schools Out.json");
                break;
            case 12:
                musicNameText.setText("Aloe Blacc - I Need a Dollar");
                loadSong("Aloe Blacc - I Need a Dollar.json");
                break;
            case 13:
                musicNameText.setText("Auld Lang Syne");
                loadSong("Auld Lang Syne.json");
                break;
            case 14:
                musicNameText.setText("Axel F");
                loadSong("Axel F.json");
                break;
            default:
                break;
        }

    }


    /**
     * Chord page, listing chordNames.
     */
    private void setupChordList(View v) {
        RecyclerView lv = (RecyclerView) v.findViewById(R.id.audioListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        lv.setLayoutManager(llm);
        lv.setAdapter(new LocalMusicAdapter(this, chordNames, this));
    }

    /**
     * Scale practice page, listing the same names as the game page.
     */
    private void setupScaleList(View v) {
        RecyclerView lv = (RecyclerView) v.findViewById(R.id.audioListView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        lv.setLayoutManager(llm);
        lv.setAdapter(new PlayerMenuAdapter(this, scaleNames, MainActivity.this));
    }

    /**
     * Starts the scale game for scaleNames[index]: stops playback and recording, shows the game
     * panel, loads the asset with the current order and offset, and marks and scrolls to only the
     * first note to find.
     */
    public void startScaleGame(int index) {
        // A new scale or a switch from another mode drops the old location, so notes load
        // unshifted and the location screen opens at 8.
        if (this.selectedIndex != index || gameMode != 3) {
            locationOffset = 100;
            locationCheck = 8;
        }

        this.selectedIndex = index;

        if (playMusicDialog != null) {
            playMusicDialog.dismiss();
        }

        if (tuneIndexes == null) {
            tuneIndexes = new ArrayList<>();
        }
        if (tuneIndexes.size() > 0) {
            for (int i = 0; i < tuneIndexes.size(); i++) {
                tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
            }
            tuneIndexes.clear();
        }
        if (isRecording) {
            isRecording = false;
            recordings.clear();
        }
        gameMode = 3;
        musicPanel.setVisibility(View.GONE);
        stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
        isRangeMode = false;
        currentTick = 0;
        startTick = 0;
        messageHandler.sendEmptyMessage(2);
        if (playTimer != null) {
            playTimer.cancel();
        }

        // A fresh answer list for each game start.
        answerIndexes = new ArrayList<>();

        scaleGamePanel.setVisibility(View.VISIBLE);
        musicPanel.setVisibility(View.GONE);
        scalePanel.setVisibility(View.GONE);
        chordPanel.setVisibility(View.GONE);
        scaleGameNameText.setText(scaleNames[index]);

        String noteJson = readAssetText(scaleNames[selectedIndex] + ".json");

        expectedIndex = 0;
        tuneIndexes.clear();
        isScaleGameMode = true;
        parseTuneJson(noteJson);
        tuneFragment.scrollToKey(tuneIndexes.get(0));
        tuneFragment.checkLabels[tuneIndexes.get(0) - 1].setVisibility(View.VISIBLE);

    }

    /**
     * Loads chordNames[index] in the first order, shows the chord panel and marks every note.
     * Presses are not graded here, since grading needs gameMode 3.
     */
    public void startChordGame(int index) {
        if (this.selectedIndex != index || gameMode != 4) {
            locationOffset = 100;
            locationCheck = 8;
        }
        gameMode = 4;
        scalePlayIndex = 0;

        this.selectedIndex = index;

        if (playMusicDialog != null) {
            playMusicDialog.dismiss();
        }

        if (tuneIndexes == null) {
            tuneIndexes = new ArrayList<>();
        }
        if (isRecording) {
            isRecording = false;
            recordings.clear();
        }
        if (tuneIndexes.size() > 0) {
            for (int i = 0; i < tuneIndexes.size(); i++) {
                tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
            }
            tuneIndexes.clear();
        }

        musicPanel.setVisibility(View.GONE);
        scaleGamePanel.setVisibility(View.GONE);
        scalePanel.setVisibility(View.GONE);
        chordPanel.setVisibility(View.VISIBLE);

        isRangeMode = false;
        currentTick = 0;
        startTick = 0;
        messageHandler.sendEmptyMessage(2);
        if (playTimer != null) {
            playTimer.cancel();
        }

        answerIndexes = new ArrayList<>();

        String noteJson = readAssetText(chordNames[selectedIndex] + ".json");

        chordNameText.setText(chordNames[selectedIndex]);
        expectedIndex = 0;
        playOrder = 0;
        tuneIndexes.clear();

        parseTuneJson(noteJson);

        tuneFragment.scrollToKey(tuneIndexes.get(0));

        for (int i = 0; i < tuneIndexes.size(); i++) {
            tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the scale for practice in the first order, shows the scale panel and marks every note;
     * this mode's default location is 14.
     */
    public void startScalePractice(int index) {
        if (this.selectedIndex != index || gameMode != 2) {
            locationOffset = 100;
            locationCheck = 14;
        }
        gameMode = 2;
        scalePlayIndex = 0;

        this.selectedIndex = index;

        if (playMusicDialog != null) {
            playMusicDialog.dismiss();
        }

        if (tuneIndexes == null) {
            tuneIndexes = new ArrayList<>();
        }
        if (isRecording) {
            isRecording = false;
            recordings.clear();
        }
        if (tuneIndexes.size() > 0) {
            for (int i = 0; i < tuneIndexes.size(); i++) {
                tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.GONE);
            }
            tuneIndexes.clear();
        }

        musicPanel.setVisibility(View.GONE);
        scaleGamePanel.setVisibility(View.GONE);
        chordPanel.setVisibility(View.GONE);
        scalePanel.setVisibility(View.VISIBLE);

        stopMusicButton.setImageDrawable(ContextCompat.getDrawable(MyApp.getContext(), R.drawable.play_music));
        isRangeMode = false;
        currentTick = 0;
        startTick = 0;
        playOrder = 0;
        messageHandler.sendEmptyMessage(2);
        if (playTimer != null) {
            playTimer.cancel();
        }

        answerIndexes = new ArrayList<>();

        String noteJson = readAssetText(scaleNames[selectedIndex] + ".json");

        expectedIndex = 0;
        tuneIndexes.clear();

        scaleNameText.setText(scaleNames[index]);

        parseTuneJson(noteJson);

        tuneFragment.scrollToKey(tuneIndexes.get(0));

        for (int i = 0; i < tuneIndexes.size(); i++) {
            tuneFragment.checkLabels[tuneIndexes.get(i) - 1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads an exercise asset: an object with one note array per order and a location. Each note
     * is an object whose tunes value is a key index, shifted by locationOffset unless that is 100,
     * so with location 8 and a chosen 10, note 12 becomes 14. Any error, including an order
     * outside 0 to 3 that leaves no array, is printed and keeps the notes added so far.
     */
    private void parseTuneJson(String noteJson) {
        try {
            JSONObject jsonObject = new JSONObject(noteJson);
            JSONArray tuneArray = null;
            switch (playOrder) {
                case 0:
                    tuneArray = jsonObject.getJSONArray("zhengxu");
                    break;
                case 1:
                    tuneArray = jsonObject.getJSONArray("daoxu");
                    break;
                case 2:
                    tuneArray = jsonObject.getJSONArray("zhengxudaoxu");
                    break;
                case 3:
                    tuneArray = jsonObject.getJSONArray("daoxuzhengxu");
                    break;
            }
            // locationBase is refreshed from every asset so a later location choice becomes an
            // offset from it.
            locationBase = jsonObject.getInt("location");
            for (int i = 0; i < tuneArray.length(); i++) {
                JSONObject tuneObject = tuneArray.getJSONObject(i);
                int tune = tuneObject.getInt("tunes");
                if (locationOffset != 100) {
                    tune = tune + locationOffset;
                }
                tuneIndexes.add(tune);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the blocking processing dialog, then hands off to applySoundType, whose loader thread
     * dismisses it. The type is stored twice: as type in the default preferences and as typeMusic
     * in the data preferences.
     */
    private void switchMusicType(int type) {
        if (processingDialog == null) {
            processingDialog =
                    new com.lordavia.common.widget.LoadingDialog(context);
            processingDialog.showProgress(false);
            processingDialog.setMessageText(context.getString(R.string.saveing));
            processingDialog.setCanceledOnTouchOutside(false);
            processingDialog.setCancelable(false);
            processingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    System.out.print("setOnCancelListener");
                }
            });
        }
        processingDialog.setMessageText(context.getString(R.string.music_processing));
        processingDialog.show();
        applySoundType(type);
        musicType = type;
        SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("typeMusic", musicType);
        editor.commit();
    }

    /**
     * Opens the picker with four list pages, songs, scale practice, scale game and chords, in a
     * 510 by 300 dp window. The static playMusicDialog handle lets the start methods dismiss it
     * once a choice is made.
     */
    private void showMusicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.play_music, null);
        builder.setView(view);
        playMusicDialog = builder.show();
        WindowManager.LayoutParams params = playMusicDialog.getWindow().getAttributes();
        params.width = DensityUtils.dpToPx(this, 510);
        params.height = DensityUtils.dpToPx(this, 300);
        playMusicDialog.getWindow().setAttributes(params);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        List<View> views = new ArrayList<>();
        LayoutInflater lf = LayoutInflater.from(this);
        View songsPage = lf.inflate(R.layout.local_audio_list, null);
        View scalePracticePage = lf.inflate(R.layout.local_audio_list, null);
        View scaleGamePage = lf.inflate(R.layout.local_audio_list, null);
        View chordsPage = lf.inflate(R.layout.local_audio_list, null);
        setupSongList(songsPage);
        setupScaleList(scalePracticePage);
        setupScaleGameList(scaleGamePage);
        setupChordList(chordsPage);
        views.add(songsPage);
        views.add(scalePracticePage);
        views.add(scaleGamePage);
        views.add(chordsPage);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.view1));
        titles.add(getString(R.string.view3));
        titles.add(getString(R.string.view2));
        titles.add(getString(R.string.view4));
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views, titles);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(viewPagerAdapter);
    }
}
