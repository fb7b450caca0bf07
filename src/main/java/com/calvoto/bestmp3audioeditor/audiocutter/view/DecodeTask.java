/*
 * Decodes an audio file into a SoundFile in doInBackground and posts the outcome to the view's
 * main-thread handler as one of the Decode runnables. An OutOfMemoryError is retried, any other
 * throwable goes to the fallback runnable, and a null result goes to DecodeEmptyRunnable. The
 * cancelled flag is checked around every step, so a cancelled load posts nothing and just clears
 * loading.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import soundfile.SoundFile;

import java.io.File;

import tasks.TaskRunner;

class DecodeTask extends TaskRunner.Task {
    final WaveformView view;
    final File file;
    final WaveformView.LoadCallback listener;

    DecodeTask(WaveformView view, File file, WaveformView.LoadCallback listener) {
        this.view = view;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void doInBackground() {
        SoundFile soundFile = null;
        try {
            if (view.cancelled.get()) {
                view.loading = false;
                return;
            }
            // Up to 10 attempts; if every one hits OutOfMemoryError, soundFile stays null and the
            // empty path below runs.
            for (int i = 10; i > 0; i--) {
                try {
                    if (view.cancelled.get()) {
                        view.loading = false;
                        return;
                    }
                    // Last progress report time:
                    view.lastProgressTime = System.currentTimeMillis();
                    // Because the time was reset just before, the first progress post waits at
                    // least 100 ms.
                    soundFile = SoundFile.create(file.getAbsolutePath(), new DecodeProgressListener(this));
                    break;
                } catch (OutOfMemoryError outOfMemoryError) {
                    // Retry
                }
            }
            if (view.cancelled.get()) {
                view.loading = false;
                return;
            }
            if (soundFile == null) {
                view.handler.post(new DecodeEmptyRunnable(this));
                return;
            }
        } catch (Throwable e) {
            view.handler.post(new DecodeFallbackRunnable(this, e));
            return;
        }
        if (view.cancelled.get()) {
            view.loading = false;
            return;
        }
        // Notify the listener
        view.handler.post(new DecodeResultRunnable(this, soundFile));
        view.loading = false;
    }

    @Override
    public void onError(Throwable e) {
        view.handler.post(new DecodeErrorRunnable(this, e));
    }
}
