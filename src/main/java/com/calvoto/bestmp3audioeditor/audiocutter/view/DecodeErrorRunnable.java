/*
 * Passes a DecodeTask failure reported through onError to the load callback on the main thread,
 * unless cancelled, as an IOException that keeps only the original message.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import java.io.IOException;

class DecodeErrorRunnable implements Runnable {
    final DecodeTask task;
    final Throwable error;

    DecodeErrorRunnable(DecodeTask task, Throwable error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        if (task.listener != null && !task.view.cancelled.get()) {
            task.listener.onError(new IOException(error.getMessage()));
        }
    }
}
