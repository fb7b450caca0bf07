/*
 * Turns a decode fraction into a whole percentage for the load callback on the main thread,
 * truncating, so 0.457 becomes 45; once cancelled it only clears the loading flag.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

class DecodeProgressRunnable implements Runnable {
    final DecodeProgressListener listener;
    final double progress;

    DecodeProgressRunnable(DecodeProgressListener listener, double progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (listener.task.view.cancelled.get()) {
            listener.task.view.loading = false;
            return;
        }
        if (listener.task.listener != null) {
            listener.task.listener.onProgress((int) (progress * 100));
        }
    }
}
