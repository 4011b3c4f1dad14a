package com.lordavia.bass;

import android.media.SoundPool;

/**
 * Plays accentSound on the first beat of each bar and beatSound on the others. It loops until
 * running is cleared.
 */
public class MetronomeTask implements Runnable
{
    private SoundPool soundPool;
    private int accentSound;
    private int beatSound;
    private int accentStream;
    private int beatStream;

    private int bpm = 120;
    private int beatsPerBar = 4;
    // 节拍
    private float volume = 1;
    // 音量
    private volatile boolean running = false;
    // 是否继续运行
    private MainActivity mainActivity;

    long lastTickMs = 0; // 上次 tick 花费的毫秒数, 用于计算下次休眠时间
    private boolean toggle = false;

    public MetronomeTask(SoundPool soundPool, int accentSound, int beatSound)
    {
        this.soundPool = soundPool;
        this.accentSound = accentSound;
        this.beatSound = beatSound;
    }

    public MetronomeTask(SoundPool soundPool, int accentSound, int beatSound, MainActivity mainActivity)
    {
        this.soundPool = soundPool;
        this.accentSound = accentSound;
        this.beatSound = beatSound;
        this.mainActivity = mainActivity;
    }

    public int getBpm()
    {
        return bpm;
    }

    public MetronomeTask setBpm(int bpm)
    {
        // bpm is clamped to 30..500. At 120 each beat sleeps 60000 / 120 = 500 ms.
        if(bpm < 30){
            bpm = 30;
        }
        this.bpm = bpm > 500 ? 500 : bpm;
        return this;
    }

    public int getBeatsPerBar()
    {
        return beatsPerBar;
    }

    public MetronomeTask setBeatsPerBar(int beatsPerBar)
    {
        // Values below 1 fall back to 4, which keeps tick % beatsPerBar from dividing by zero.
        this.beatsPerBar = beatsPerBar < 1 ? 4 : beatsPerBar;
        return this;
    }

    public float getVolume()
    {
        return volume;
    }

    public MetronomeTask setVolume(int volume)
    {
        // Input is 0..100, stored as 0..1. Out-of-range input means full volume.
        if(volume < 0 || volume > 100) volume = 100;
        this.volume = volume / 100f;
        return this;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public long getSleepMs() {
        // The beat length minus the time the last tick took. Example: 120 bpm with a 5 ms tick
        // gives 495.
        return 60000 / bpm - lastTickMs;
    }

    @Override
    public void run()
    {
        // Set here, so setRunning(false) called before run starts has no effect.
        running = true;
        long tick = 0; // 记录当前是第几次滴答
        while (running)
        {
            // 首拍和其余拍使用不同的声音
            long start = System.currentTimeMillis(); // 记录开始时间，一个滴答执行完的时间减去开始时间
            if (tick % beatsPerBar == 0)
            {
                // 如果 tick 是 beatsPerBar 的整数倍,
                // 首拍
                soundPool.stop(accentStream);
                // 停止播放
                accentStream = soundPool.play(accentSound, volume, volume, 0, 0, 1);
            }
            else
            {
                soundPool.stop(beatStream);
                // 停止播放
                beatStream = soundPool.play(beatSound, volume, volume, 0, 0, 1);
            }

            if(mainActivity != null) {
                // Alternates callbacks, starting with onOddBeat.
                if(toggle) {
                    mainActivity.onEvenBeat();
                    toggle = false;
                } else {
                    mainActivity.onOddBeat();
                    toggle = true;
                }
            }

            // The sleep is the beat length less the time this tick took, so beats keep the set
            // tempo. An interrupt is swallowed, so the loop exits only after running is cleared
            // and the current sleep ends.
            lastTickMs = System.currentTimeMillis() - start;
            try
            {
                // 每拍之间要休眠的时间：一分钟的长度 ÷ 当前节拍
                Thread.sleep(Math.max(0, getSleepMs()));
            }
            catch (InterruptedException ie)
            {
            }
            tick++;
        }
    }

    interface BeatListener{
        public void onEvenBeat();
        public void onOddBeat();
    }

}
