/*
 * Passes an AudioCutter progress value unchanged to the load callback on the main thread, unlike
 * decode progress, which arrives as a fraction; once cancelled it only clears loading.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

class ProgressRunnable implements Runnable {
    final SoundFileCallback callback;
    final int progress;

    ProgressRunnable(SoundFileCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (callback.view.cancelled.get()) {
            callback.view.loading = false;
            return;
        }
        if (callback.listener != null) {
            callback.listener.onProgress(progress);
        }
    }
}
