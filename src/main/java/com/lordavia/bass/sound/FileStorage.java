/*
 * Maps folder names to directories under external storage named after the package, calling mkdirs
 * on every lookup so that callers never have to create them.
 */
package com.lordavia.bass.sound;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage, created on first use: record (note recordings, .txt),
 * audio (mixed recordings, .wav) and data (default_chords_list.json).
 */
public class FileStorage {

    private static File getDir(Context context, String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), context.getPackageName()), name);
        // The mkdirs result is ignored, since an existing folder also returns false, and the File
        // is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static String getStorageDir(Context context) {
        return getRecordDir(context).getAbsolutePath();
    }

    public static File getRecordDir(Context context) {
        return getDir(context, "record");
    }

    public static String getDataDir(Context context) {
        return getDir(context, "data").getAbsolutePath();
    }

    public static File getAudioDir(Context context) {
        return getDir(context, "audio");
    }
}
