/*
 * Installs a decoded SoundFile into the view on the main thread, then tells the callback whether
 * that worked.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import soundfile.SoundFile;

import java.io.IOException;

class DecodeResultRunnable implements Runnable {
    final DecodeTask task;
    final SoundFile soundFile;

    DecodeResultRunnable(DecodeTask task, SoundFile soundFile) {
        this.task = task;
        this.soundFile = soundFile;
    }

    @Override
    public void run() {
        if (task.view.cancelled.get()) {
            task.view.loading = false;
            return;
        }
        // setSoundFile allocates the envelope arrays, so an OutOfMemoryError is retried up to 10
        // times; if cancellation arrives meanwhile, the loop stops and no callback is made.
        int retry = 10;
        boolean finished = false;
        while (retry > 0 && !task.view.cancelled.get()) {
            try {
                task.view.setSoundFile(soundFile);
                finished = true;
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                // Retry
                retry--;
            }
        }
        if (!task.view.cancelled.get() && task.listener != null) {
            if (finished) {
                task.listener.onLoaded(soundFile, task.file);
            } else {
                task.listener.onError(new IOException("OutOfMemoryError"));
            }
        }
    }
}
