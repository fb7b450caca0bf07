/*
 * Carries out the conversion that AudioCutter starts. It probes the input, chooses the output
 * format from the duration, builds and runs the ffmpeg command, then probes the output before
 * posting a result. cutter.cancelled is checked between the steps to stop early, and each post
 * checks it again on the main thread.
 */
package media.cutter;

import app.media2.FfmpegCommand;

import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;

import tasks.TaskRunner;
import tasks.MainThread;

import private_.VideoThumbnails;

/**
 * Runs one ffmpeg conversion. onFinished is posted only on success. onFailed is posted when there
 * is no audio, on failure or on error. Nothing is posted once cancelled.
 */
class ConvertTask extends TaskRunner.Task {
    final AudioCutter cutter;
    final AudioCutter.Listener listener;

    ConvertTask(AudioCutter cutter, AudioCutter.Listener listener) {
        this.cutter = cutter;
        this.listener = listener;
    }

    @Override
    public void doInBackground() {
        if (cutter.cancelled.get()) {
            return;
        }
        InfoGrabber.MediaInfo preInfo = InfoGrabber.from(cutter.inputFile);
        // No probe result or no audio stream is reported through onFailed, and no temp file is
        // created.
        if (preInfo == null || !preInfo.hasAudioStream()) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !cutter.cancelled.get()) {
                        listener.onFailed();
                    }
                }
            });
            return;
        }
        // Resets the progress state so a reused cutter starts at 0 and its first update is posted.
        cutter.progress.set(0);
        cutter.lastProgress = -1;
        // Converts seconds to rounded milliseconds, e.g. 12.3456 s gives 12345.6 + 0.5, so 12346
        // ms.
        cutter.durationMs = (long) (preInfo.getDuration() * 1000.0 + 0.5);

        if (cutter.cancelled.get()) {
            return;
        }
        // The limit is 1,800,000 ms: 20 minutes gives wav and 45 minutes gives m4a. A zero or
        // negative duration also gives m4a.
        boolean isShort = cutter.durationMs > 0 && cutter.durationMs <= 30 * 60 * 1000;
        String suffix = isShort ? "wav" : "m4a";

        cutter.outputPath = AudioCutter.createTempPath(cutter.context, suffix);
        FfmpegCommand.Builder builder = new FfmpegCommand.Builder();
        builder.addFlag("-y");
        builder.addOption("-i", cutter.inputFile.getAbsolutePath());
        builder.addFlag("-vn"); // disable video
        // The codec follows the chosen suffix: wav gets 16-bit PCM, anything else a 128k audio
        // bitrate.
        if (cutter.outputPath.endsWith("wav")) {
            builder.addOption("-acodec", "pcm_s16le");
        } else {
            builder.addOption("-b:a", "128k");
        }
        builder.addOption("-strict", "experimental");
        builder.addArg(cutter.outputPath);

        if (cutter.cancelled.get()) {
            return;
        }
        // Starts the throttle clock, so no progress update is posted within the first 100 ms.
        cutter.lastProgressTime = System.currentTimeMillis();
        int res = VideoThumbnails.runCommand(cutter.context, builder.build(), cutter.ffmpegListener);
        // A result of 0 counts as success only if the output also probes with an audio stream.
        boolean success = res == 0;

        InfoGrabber.MediaInfo info = InfoGrabber.from(new File(cutter.outputPath));
        success = success && info != null && info.hasAudioStream();
        if (cutter.cancelled.get()) {
            // After a cancel, the output file is deleted and nothing is posted.
            cutter.killProcess();
            return;
        }
        if (success) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !cutter.cancelled.get()) {
                        listener.onFinished(cutter.inputFile, new File(cutter.outputPath));
                    }
                }
            });
        } else {
            // A failed run deletes its output file before reporting the failure.
            cutter.killProcess();
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !cutter.cancelled.get()) {
                        listener.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public void onError(Throwable ignored) {
        // A thrown error deletes any partial output and reports the failure unless the run was
        // cancelled.
        cutter.killProcess();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !cutter.cancelled.get()) {
                    listener.onFailed();
                }
            }
        });
    }
}
