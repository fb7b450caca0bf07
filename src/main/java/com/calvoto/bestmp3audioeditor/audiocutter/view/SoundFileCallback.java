/*
 * Bridges AudioCutter events to the view: failures and progress are posted to the main-thread
 * handler, and a finished cut hands its output file to the async decoder, so the fallback ends in
 * the same DecodeTask path.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import media.cutter.AudioCutter;

import java.io.File;

class SoundFileCallback implements AudioCutter.Listener {
    final WaveformView view;
    final WaveformView.LoadCallback listener;

    SoundFileCallback(WaveformView view, WaveformView.LoadCallback listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onFailed() {
        view.loading = false;
        if (view.cancelled.get()) {
            return;
        }
        view.handler.post(new ErrorRunnable(this));
    }

    @Override
    public void onProgress(int progress) {
        if (view.cancelled.get()) {
            view.loading = false;
            return;
        }

        view.handler.post(new ProgressRunnable(this, progress));
    }

    @Override
    public void onFinished(final File inputFile, final File outputFile) {
        if (!view.cancelled.get()) {
            // loading stays true here because the decode stage now carries the load on.
            view.loadAsyncDecoder(outputFile, listener);
        } else {
            view.loading = false;
        }
    }
}
