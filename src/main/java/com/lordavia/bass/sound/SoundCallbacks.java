/*
 * Groups the callback interfaces of SoundManager: one for mixing the recording and one for naming
 * the saved file.
 */
package com.lordavia.bass.sound;

/**
 * Callbacks of SoundManager's save steps, delivered on the main thread.
 */
public class SoundCallbacks {

    public interface SaveCallback {
        void onSaveSuccess();

        void onSaveFailed();
    }

    public interface SaveFileCallback {
        /**
         * filePath is empty when the file could not be saved.
         */
        void onFileSaved(String filePath);
    }
}
