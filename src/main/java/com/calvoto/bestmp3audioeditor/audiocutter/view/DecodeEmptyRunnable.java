/*
 * Runs on the main thread when decoding finished without a SoundFile. It starts the AudioCutter
 * fallback if none exists; otherwise the fallback has already run, so it ends loading and reports
 * an error.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import java.io.IOException;

class DecodeEmptyRunnable implements Runnable {
    final DecodeTask task;

    DecodeEmptyRunnable(DecodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.view.cancelled.get()) {
            task.view.loading = false;
            return;
        }
        if (task.view.soundFileLoader == null) {
            task.view.loadFallback(task.file, task.listener);
        } else if (task.listener != null) {
            task.view.loading = false;
            task.listener.onError(new IOException("Failed to loadAsync file"));
        }
    }
}
