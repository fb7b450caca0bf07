/*
 * Reports on the main thread, unless cancelled, that the AudioCutter fallback failed, using a
 * fixed IOException message.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import java.io.IOException;

class ErrorRunnable implements Runnable {
    final SoundFileCallback callback;

    ErrorRunnable(SoundFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.listener != null && !callback.view.cancelled.get()) {
            callback.listener.onError(new IOException("Failed to loadAsync file"));
        }
    }
}
