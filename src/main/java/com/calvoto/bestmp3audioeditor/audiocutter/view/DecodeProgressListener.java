/*
 * Receives progress during SoundFile.create and posts it to the main thread at most once per 100
 * ms, using the view's shared lastProgressTime; it returns false once the load is cancelled.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import soundfile.SoundFile;

class DecodeProgressListener implements SoundFile.ProgressListener {
    final DecodeTask task;

    DecodeProgressListener(DecodeTask task) {
        this.task = task;
    }

    @Override
    public boolean onProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        if (now - task.view.lastProgressTime > 100) {
            task.view.handler.post(new DecodeProgressRunnable(this, fractionComplete));
            task.view.lastProgressTime = now;
        }
        return !task.view.cancelled.get();
    }
}
