/*
 * Handles a throwable raised while decoding, on the main thread. If no AudioCutter fallback has
 * started yet, it starts one. Otherwise it ends loading and reports the throwable's message as an
 * IOException; once cancelled it only clears loading.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import java.io.IOException;

class DecodeFallbackRunnable implements Runnable {
    final DecodeTask task;
    final Throwable error;

    DecodeFallbackRunnable(DecodeTask task, Throwable error) {
        this.task = task;
        this.error = error;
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
            task.listener.onError(new IOException(error.getMessage()));
        }
    }
}
