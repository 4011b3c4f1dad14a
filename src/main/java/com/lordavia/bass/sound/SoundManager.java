/*
 * Keeps one process-wide SoundPool loaded with a full set of key samples and tracks recent streams
 * so they can be stopped together. Recording only logs each played note's time and raw resource
 * id. prepareSave mixes those notes on a worker thread into a temp WAV, and saveToFile then
 * renames it, so the order of calls is startRecording, prepareSave, onSaveSuccess, then
 * saveToFile. The worker gets only a copy of the notes, and tempFile is volatile because the
 * worker sets it.
 */
package com.lordavia.bass.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the key samples. Key view stnN (N = 1..KEY_COUNT) plays res/raw/&lt;type&gt;_N, type being
 * acoustic, finger or slap (sets 1..3). While recording, every note played is kept with its time,
 * and prepareSave mixes them into one 16-bit mono WAV.
 */
public class SoundManager {

    /**
     * Keys run from 1 to 92; the arrays are sized KEY_COUNT + 1 so key N maps to index N, and
     * index 0 is unused.
     */
    public static final int KEY_COUNT = 92;
    static final String[] TYPE_NAMES = {"acoustic", "finger", "slap"};
    /**
     * Note times convert to sample offsets at this rate, and the mixed WAV declares it.
     */
    static final int SAMPLE_RATE = 22050;
    static final String TEMP_NAME = "recording.temp.wav";
    /**
     * The pool's stream limit, also used as the cap on the streams tracked for stopAll.
     */
    private static final int MAX_STREAMS = 12;

    private static SoundManager instance;

    private Context context;
    private SoundPool soundPool;
    /** soundIds[N] is the SoundPool id of key N's sample. */
    private int[] soundIds = new int[KEY_COUNT + 1];
    /**
     * resIds[N] is key N's raw resource id, kept so that recorded notes can reopen the sample when
     * mixing.
     */
    private int[] resIds = new int[KEY_COUNT + 1];
    /**
     * Written under the lock but read by isLoaded without it, hence volatile.
     */
    private volatile boolean initialized;
    /** The latest streams; SoundPool has already ended older ones. */
    private final ArrayDeque<Integer> streams = new ArrayDeque<>();

    private boolean recording;
    private long recordStartMs;
    /** Recorded notes as {time in ms since startRecording, raw resource id}. */
    private final List<long[]> recordedNotes = new ArrayList<>();
    private volatile File tempFile;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Starts loading sound set type (1..3). isLoaded turns true once every sample is handed to the pool.
     */
    public synchronized void load(Context ctx, int type) {
        // Loading again first releases the old pool and drops its streams.
        if (soundPool != null) {
            release();
        }
        context = ctx.getApplicationContext();
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        String name = TYPE_NAMES[type - 1];
        for (int i = 1; i <= KEY_COUNT; i++) {
            // Looks up raw resource <type>_i by name, for example finger_12 for key 12 in set 2.
            resIds[i] = context.getResources().getIdentifier(name + "_" + i, "raw", context.getPackageName());
            soundIds[i] = soundPool.load(context, resIds[i], 1);
        }
        // Set once every load call has been made; SoundPool decodes asynchronously, so a sample
        // may still be loading when this turns true.
        initialized = true;
    }

    public boolean isLoaded() {
        return initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void release() {
        initialized = false;
        streams.clear();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public void resume() {
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    public synchronized void stopAll() {
        if (soundPool != null) {
            for (int streamId : streams) {
                soundPool.stop(streamId);
            }
        }
        streams.clear();
    }

    /**
     * Plays the sample of key view stnN and returns its stream id (0 if nothing played).
     */
    public synchronized int getStreamForView(int viewId) {
        if (soundPool == null || context == null) {
            return 0;
        }
        // Example: a view whose id entry name is stn12 plays key 12; other names, or numbers
        // outside 1..KEY_COUNT, play nothing.
        String entry = context.getResources().getResourceEntryName(viewId);
        if (!entry.matches("stn\\d+")) {
            return 0;
        }
        int key = Integer.parseInt(entry.substring(3));
        if (key < 1 || key > KEY_COUNT) {
            return 0;
        }
        // Plays at full volume on both sides, with priority 1, no loop and normal rate; play
        // returns 0 on failure.
        int streamId = soundPool.play(soundIds[key], 1, 1, 1, 0, 1f);
        if (streamId != 0) {
            streams.addLast(streamId);
            if (streams.size() > MAX_STREAMS) {
                streams.removeFirst();
            }
        }
        // The note is logged even when play returned 0, with its offset from startRecording in
        // milliseconds.
        if (recording) {
            recordedNotes.add(new long[]{System.currentTimeMillis() - recordStartMs, resIds[key]});
        }
        return streamId;
    }

    public synchronized void stopSound(int streamId) {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public synchronized void setRate(int streamId, float rate) {
        if (soundPool != null) {
            soundPool.setRate(streamId, rate);
        }
    }

    public synchronized void startRecording() {
        recordedNotes.clear();
        recordStartMs = System.currentTimeMillis();
        recording = true;
    }

    /**
     * Ends the recording and mixes its notes, each at its time, into the temp file in the audio
     * folder on a worker thread; the callback follows on the main thread.
     */
    public void prepareSave(final SoundCallbacks.SaveCallback callback) {
        final List<long[]> notes;
        final long lengthMs;
        final Context ctx;
        // Stops logging and copies the log under the lock, so the worker mixes a fixed list.
        synchronized (this) {
            recording = false;
            // Cleared first, so a saveToFile call made during mixing finds no file.
            tempFile = null;
            notes = new ArrayList<>(recordedNotes);
            // The mix lasts at least until now, so silence after the last note is kept.
            lengthMs = System.currentTimeMillis() - recordStartMs;
            ctx = context;
        }
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // An empty log writes nothing and reports failure.
                    if (!notes.isEmpty()) {
                        File file = new File(FileStorage.getAudioDir(ctx), TEMP_NAME);
                        writeWav(file, mix(ctx, notes, lengthMs));
                        tempFile = file;
                        ok = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                // The callback is posted to the main looper whether mixing succeeded, failed or
                // had no notes.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSaveSuccess();
                        } else {
                            callback.onSaveFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Gives the file made by prepareSave its name (".wav" added) in the audio folder. An existing
     * file of that name is replaced only when overwrite is set; otherwise the save fails and the
     * callback gets "".
     */
    public void saveToFile(SoundCallbacks.SaveFileCallback callback, String fileName, boolean overwrite) {
        String path = "";
        if (tempFile != null && tempFile.exists()) {
            // Example: "take1" and "take1.wav" both become take1.wav beside the temp file.
            File target = new File(tempFile.getParentFile(), fileName.endsWith(".wav") ? fileName : fileName + ".wav");
            if (target.exists() && overwrite) {
                target.delete();
            }
            // If the target still exists or the rename fails, path stays "" and the temp file is
            // kept for another try.
            if (!target.exists() && tempFile.renameTo(target)) {
                path = target.getAbsolutePath();
                tempFile = null;
            }
        }
        // Runs on the calling thread before this method returns.
        callback.onFileSaved(path);
    }

    /**
     * Sums each note's samples at its time and clips the sum to 16 bits. The result lasts lengthMs
     * or until the last note ends, whichever is later.
     */
    static short[] mix(Context ctx, List<long[]> notes, long lengthMs) throws IOException {
        Map<Long, short[]> samples = new HashMap<>();
        // Example: 2000 ms at 22050 Hz is 2000 * 22050 / 1000 = 44100 samples.
        int length = (int) (lengthMs * SAMPLE_RATE / 1000);
        for (long[] note : notes) {
            if (!samples.containsKey(note[1])) {
                samples.put(note[1], readWav(ctx.getResources().openRawResource((int) note[1])));
            }
            // A note at 1500 ms starts at sample 33075; with 20000 samples it ends at 53075, which
            // stretches a 44100-sample length.
            length = Math.max(length, (int) (note[0] * SAMPLE_RATE / 1000) + samples.get(note[1]).length);
        }
        // Summed as int so that overlapping notes cannot wrap before clipping; a sum of 40000
        // becomes 32767.
        int[] sum = new int[length];
        for (long[] note : notes) {
            short[] data = samples.get(note[1]);
            int start = (int) (note[0] * SAMPLE_RATE / 1000);
            for (int i = 0; i < data.length; i++) {
                sum[start + i] += data[i];
            }
        }
        short[] out = new short[length];
        for (int i = 0; i < length; i++) {
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
        }
        return out;
    }

    /**
     * The samples of a 16-bit mono PCM WAV (the format of every sample under res/raw).
     */
    static short[] readWav(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        byte[] b = bytes.toByteArray();
        // Skips the 12-byte RIFF header (id, size, WAVE) and walks the chunks that follow.
        int pos = 12;
        while (pos + 8 <= b.length) {
            int size = (b[pos + 4] & 0xff) | (b[pos + 5] & 0xff) << 8 | (b[pos + 6] & 0xff) << 16 | (b[pos + 7] & 0xff) << 24;
            if (b[pos] == 'd' && b[pos + 1] == 'a' && b[pos + 2] == 't' && b[pos + 3] == 'a') {
                // Bounded by the bytes actually present, so a truncated data chunk yields the
                // samples it has.
                short[] data = new short[Math.min(size, b.length - pos - 8) / 2];
                for (int i = 0; i < data.length; i++) {
                    // Little-endian: the low byte is masked and the high byte keeps its sign, so
                    // 0x00 0xFF gives -256.
                    data[i] = (short) ((b[pos + 8 + 2 * i] & 0xff) | b[pos + 9 + 2 * i] << 8);
                }
                return data;
            }
            // Chunks are padded to an even length, so a 17-byte chunk advances 8 + 17 + 1 = 26
            // bytes.
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }

    /**
     * Writes a 44-byte PCM header and then the samples, all little-endian; DataOutputStream writes
     * big-endian, so each field goes through reverseBytes.
     */
    static void writeWav(File file, short[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeBytes("RIFF");
            // The RIFF size counts everything after this field: 36 header bytes plus the data, so
            // 1000 samples give 36 + 2000 = 2036.
            out.writeInt(Integer.reverseBytes(36 + data.length * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            // The byte rate is the sample rate times 2 bytes per mono 16-bit frame, followed by
            // block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data.length * 2));
            byte[] bytes = new byte[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                bytes[2 * i] = (byte) data[i];
                bytes[2 * i + 1] = (byte) (data[i] >> 8);
            }
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
