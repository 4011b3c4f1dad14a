/*
 * Owns one SoundPool holding a high click and a low click, and starts or stops a single
 * MetronomeTask on a thread of its own. The bpm and beats per measure are kept here and also
 * forwarded to a running task. A task exists only while playing, so isPlaying, start and stop all
 * key off the task field, and each actual start or stop notifies the callback through
 * onStateChanged.
 */
package com.lordavia.bass.metronome;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.MetronomeTask;
import com.lordavia.bass.R;

/**
 * Runs a MetronomeTask on a thread of its own: the high click on beat one of each measure, the low
 * click on the others. Given a MainActivity, the task blinks its metronome icon on each beat.
 */
public class MetronomeController {

    public interface MetronomeCallback {
        void onBeat();

        void onStateChanged();
    }

    private Context context;
    private SoundPool soundPool;
    private int clickHigh;
    private int clickLow;
    private MainActivity mainActivity;
    private MetronomeTask task;
    private Thread thread;
    private int bpm = 120;
    private int beatsPerMeasure = 4;
    private MetronomeCallback callback;

    public MetronomeController(Context context, MainActivity mainActivity) {
        this.context = context;
        this.mainActivity = mainActivity;
        // Two streams leave room for both clicks at once; the samples load asynchronously, and
        // their ids are kept for the task.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        clickHigh = soundPool.load(context, R.raw.click_high, 1);
        clickLow = soundPool.load(context, R.raw.click_low, 1);
    }

    public void setCallback(MetronomeCallback callback) {
        this.callback = callback;
    }

    public boolean isPlaying() {
        return task != null;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
        if (task != null) {
            task.setBpm(bpm);
        }
    }

    public void setBeatsPerMeasure(int beatsPerMeasure) {
        this.beatsPerMeasure = beatsPerMeasure;
        if (task != null) {
            task.setBeatsPerBar(beatsPerMeasure);
        }
    }

    public void start() {
        if (task != null) {
            return;
        }
        // Only the main-screen variant reads the stored measure; when nothing is stored, getInt
        // falls back to the current beatsPerMeasure.
        if (mainActivity != null) {
            // the main screen plays the measure kept as default on the metronome screen
            beatsPerMeasure = PreferenceManager.getDefaultSharedPreferences(context).getInt("default_measure", beatsPerMeasure);
            task = new MetronomeTask(soundPool, clickHigh, clickLow, mainActivity);
        } else {
            task = new MetronomeTask(soundPool, clickHigh, clickLow);
        }
        // The calls are chained, so both settings reach the task before its thread starts.
        task.setBpm(bpm).setBeatsPerBar(beatsPerMeasure);
        thread = new Thread(task, "metronome");
        thread.start();
        // The task sets its running flag when it starts; a stop before that would be lost.
        while (!task.isRunning()) {
            Thread.yield();
        }
        if (callback != null) {
            callback.onStateChanged();
        }
    }

    public void stop() {
        if (task == null) {
            return;
        }
        // The thread is not joined, so stop returns without waiting for the task to finish.
        task.setRunning(false);
        thread.interrupt();
        task = null;
        thread = null;
        if (callback != null) {
            callback.onStateChanged();
        }
    }

    /**
     * While playing, starts over from beat one with the current bpm and measure.
     */
    public void refresh() {
        if (task != null) {
            // stop and start each fire onStateChanged, so a refresh notifies the callback twice.
            stop();
            start();
        }
    }
}
