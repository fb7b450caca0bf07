/*
 * Extracts the audio of an input file into a temporary file by running ffmpeg as a background
 * task, and reports progress to a listener on the main thread. start clears the cancel flag and
 * hands a ConvertTask to TaskRunner. That task fills durationMs and outputPath and runs the
 * command with ffmpegListener, which stores the process and turns ffmpeg's time= lines into a
 * percentage. The cancelled flag is shared by this class, the task and every posted callback.
 * cancel sets it, and killProcess destroys a live process and deletes the output file.
 */
package media.cutter;

import app.media.FileUtils;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tasks.TaskRunner;
import tasks.MainThread;

import log.Logger;

import private_.ShellListener;

public class AudioCutter {
    long durationMs;
    Context context;
    File inputFile;
    String outputPath;
    private Process process;
    AtomicBoolean cancelled = new AtomicBoolean(false);
    private AudioCutter.Listener listener;

    public AudioCutter(Context context, File inputFile) {
        this.context = context;
        this.inputFile = inputFile;
    }

    public static AudioCutter create(Context context, File inputFile) {
        return new AudioCutter(context, inputFile);
    }

    /**
     * Names the file from System.nanoTime, e.g. cuttmp_123456789.wav, and removes any existing
     * file at that path before returning it.
     */
    static String createTempPath(Context context, String suffix) {
        File dir = getTempDir(context);
        FileUtils.createDirectory(dir);
        File file = new File(dir, "cuttmp_" + System.nanoTime() + '.' + suffix);
        FileUtils.deleteFile(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public static File getTempDir(Context context) {
        // getDir creates the private directory if it does not exist yet.
        return context.getDir("cuttertmp", Context.MODE_PRIVATE);
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so the
     * exception means alive; null counts as not alive.
     */
    private boolean isProcessAlive(Process proc) {
        if (proc == null)
            return false;
        try {
            proc.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * Synchronized because cancel, the background task and the ffmpeg callbacks can all call it.
     * The output file is deleted even when no process is running.
     */
    final synchronized void killProcess() {
        if (isProcessAlive(process)) {
            process.destroy();
            process = null;
        }
        FileUtils.deleteFile(outputPath);
    }

    /**
     * Last computed percentage, clamped to at most 100; ConvertTask resets it to 0 before each
     * run.
     */
    AtomicInteger progress = new AtomicInteger(0);

    /**
     * Starts at -1 so the first real percentage always differs from it; together with
     * lastProgressTime it throttles progress posts.
     */
    int lastProgress = -1;
    long lastProgressTime;

    private void startConversion(final Listener listener) {
        this.listener = listener;
        ConvertTask task = new ConvertTask(this, listener);
        // If cancel already happened, the task is never submitted.
        if (!cancelled.get()) {
            TaskRunner.execute(task);
        }
    }

    ShellListener ffmpegListener = new ShellListener() {
        @Override
        public void onExit(int ret) {
            // A run that ends after cancel still deletes its output file.
            if (cancelled.get()) {
                killProcess();
            }
        }

        @Override
        public void onStart(Process process) {
            // Keeps the process so cancel can destroy it; a cancel that came before the process
            // started is acted on here.
            AudioCutter.this.process = process;
            if (cancelled.get()) {
                killProcess();
            }
        }

        // Reads hh:mm:ss, e.g. "00:01:30.50" gives 0*3600 + 1*60 + 30.5 = 90.5 s, returned as
        // 90500 ms. Fewer than three parts or a non-number gives -1.
        private double parseDuration(String str) {
            if (str == null) {
                str = "";
            }

            String[] items = str.split(":");
            if (items.length < 3)
                return -1;

            double duration;
            try {
                duration = Double.parseDouble(items[0]) * 60.0 * 60.0 +
                        Double.parseDouble(items[1]) * 60.0 + Double.parseDouble(items[2]);

                return duration * 1000; //milli secs
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }

        @Override
        public void onCommand(String line) {
            Logger.debug("CutterAudioConverter", line);

            if (cancelled.get()) {
                killProcess();
                return;
            }
            if (line == null)
                return;
            line = line.toLowerCase().trim();
            // Only progress lines that start with frame= or size= are parsed; lower-casing first
            // makes the prefix check ignore case.
            if (!(line.startsWith("frame=") || line.startsWith("size=")))
                return;
            // The lookbehind takes the digits, colons and dots that follow "time=", including any
            // leading spaces, which trim then removes.
            Pattern pat = Pattern.compile("(?<=time=)[ ]*[\\d:.]*");
            Matcher m = pat.matcher(line);
            if (!m.find())
                return;
            String timeText = m.group().trim();
            double time = parseDuration(timeText);
            if (time < 0)
                return;
            // Rounds to the nearest percent, e.g. 90500 ms of 181000 ms gives 50.0 + 0.5, so 50.
            // With durationMs 0, the double division gives Infinity, which the cast turns into
            // Integer.MAX_VALUE and the clamp below turns into 100; at time 0 it gives NaN, which
            // the cast turns into 0.
            progress.set((int) ((time / durationMs * 100) + 0.5));
            if (progress.get() > 100) {
                progress.set(100);
            }
            // A negative durationMs gives a negative percentage, which is dropped.
            if (progress.get() < 0) {
                return;
            }

            // prevent too many updates
            long now = System.currentTimeMillis();
            // Posts only when the percentage changed and more than 100 ms have passed since the
            // last post.
            if (progress.get() != lastProgress && now - lastProgressTime > 100) {
                lastProgress = progress.get();
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads progress when it runs, so it may show a newer value than the one
                        // that triggered the post.
                        if (listener != null && !cancelled.get()) {
                            listener.onProgress(progress.get());
                        }
                    }
                });
                lastProgressTime = now;
            }
        }
    };

    public interface Listener {
        void onFailed();

        void onProgress(int progress);

        void onFinished(File src, File dst);
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void cancel() {
        // The flag is set before killing so callbacks that are already queued see it and skip the
        // listener.
        cancelled.set(true);
        killProcess();
    }

    public void start(Listener listener) {
        // Clearing the flag lets a cutter be started again after cancel.
        cancelled.set(false);
        startConversion(listener);
    }
}
