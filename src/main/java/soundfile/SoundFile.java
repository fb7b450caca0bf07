/*
 * create checks that the file exists and has a supported extension, then runs decode on a fresh
 * instance. decode has ffmpeg write raw PCM into a temp file in the cache directory. While ffmpeg
 * runs, its output lines are parsed for the total duration and the current time to report
 * progress, and the listener may cancel. Once the run succeeds, readGains fills numFrames and
 * frameGains from the PCM, and the temp file is always deleted afterwards.
 */
package soundfile;

import android.content.Context;

import com.calvoto.bestmp3audioeditor.MyApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media2.FfmpegCommand;
import private_.FfmpegManager;
import private_.ShellListener;

/**
 * Decodes an audio file with the app's ffmpeg into 16-bit mono PCM and keeps one gain value per
 * frame of 1024 samples, for the waveform. A gain is the square root of the frame's loudest
 * sample, so it lies between 0 and 181 (within 0..255).
 */
public class SoundFile {

    /**
     * onProgress is called for each ffmpeg time line once the duration is known, and once more
     * with 1.0 after a successful run.
     */
    public interface ProgressListener {
        /**
         * Gets the fraction decoded so far; returning false cancels the decoding.
         */
        boolean onProgress(double fractionComplete);
    }

    /**
     * Each entry is matched case-insensitively against the end of the name after a dot. So
     * "Song.MP3" passes, while a bare "mp3" or "song.mp3.bak" does not.
     */
    private static final String[] SUPPORTED_EXTENSIONS = {
            "mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"
    };

    /**
     * Samples per gain value. With 16-bit mono PCM, one frame is 2048 bytes of the decoded file.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    /**
     * Both patterns run on lowercased ffmpeg output and capture hours, minutes and fractional
     * seconds. For example, "duration: 00:01:02.50" gives 62.5 s through seconds().
     */
    private static final Pattern DURATION = Pattern.compile("duration:\\s*(\\d+):(\\d+):([\\d.]+)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):([\\d.]+)");

    /**
     * numFrames stays 0 and frameGains stays null until readGains runs. create hands out an
     * instance only when numFrames ended above 0.
     */
    private int numFrames;
    private int[] frameGains;

    private SoundFile() {
    }

    public static boolean isSupportedFilename(String filename) {
        if (filename == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device language.
        String name = filename.toLowerCase(Locale.US);
        for (String ext : SUPPORTED_EXTENSIONS) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an unsupported file name, when ffmpeg cannot decode the file, or when the
     * listener cancels.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File f = new File(path);
        // A missing file throws, while an unsupported name returns null, so callers must handle
        // both outcomes.
        if (!f.exists()) {
            throw new FileNotFoundException(path);
        }
        if (!isSupportedFilename(path)) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        return soundFile.decode(f, listener) ? soundFile : null;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    private boolean decode(File input, final ProgressListener listener) throws IOException {
        Context context = MyApp.getContext();
        // The uniquely named temp file is deleted by the finally block on every path, including
        // returns and exceptions.
        File pcm = File.createTempFile("soundfile", ".pcm", context.getCacheDir());
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        try {
            // -y lets ffmpeg overwrite the empty file createTempFile just made, and -vn drops any
            // picture stream. -ac 1 with s16le yields raw little-endian 16-bit mono samples, which
            // is the layout readGains assumes.
            FfmpegCommand command = new FfmpegCommand.Builder()
                    .addFlag("-y")
                    .addOption("-i", input.getAbsolutePath())
                    .addFlag("-vn")
                    .addOption("-ac", "1")
                    .addOption("-acodec", "pcm_s16le")
                    .addOption("-f", "s16le")
                    .addArg(pcm.getAbsolutePath())
                    .build();

            int code = FfmpegManager.getInstance(context).execute(command, new ShellListener() {
                // process is set in onStart. Lines that arrive before it are ignored, because a
                // cancel needs the process in order to destroy it.
                private Process process;
                private double durationSec;

                @Override
                public void onStart(Process process) {
                    this.process = process;
                }

                @Override
                public void onCommand(String line) {
                    if (line == null || process == null) {
                        return;
                    }
                    String lower = line.toLowerCase(Locale.US);
                    Matcher d = DURATION.matcher(lower);
                    // The first duration line fixes the total length. Progress is computed only
                    // after that, because the fraction divides by it.
                    if (durationSec <= 0 && d.find()) {
                        durationSec = seconds(d);
                        return;
                    }
                    Matcher t = TIME.matcher(lower);
                    if (listener != null && durationSec > 0 && t.find()) {
                        // The fraction is capped at 1.0. For example, time=00:00:30.00 against a
                        // 60 s duration reports 0.5.
                        double fraction = Math.min(1.0, seconds(t) / durationSec);
                        if (!listener.onProgress(fraction)) {
                            // The flag is set before the process is destroyed, so the run counts
                            // as cancelled whatever exit code execute then returns.
                            cancelled.set(true);
                            process.destroy();
                        }
                    }
                }
            });

            // Both a cancel and a non-zero exit give false, which create turns into null.
            if (cancelled.get() || code != 0) {
                return false;
            }
            // This final 1.0 call still lets the listener cancel after ffmpeg finished, before any
            // gains are read.
            if (listener != null && !listener.onProgress(1.0)) {
                return false;
            }
            readGains(pcm);
            // An empty PCM file gives zero frames, so it counts as a failure.
            return numFrames > 0;
        } finally {
            pcm.delete();
        }
    }

    private void readGains(File pcm) throws IOException {
        // Each sample is two bytes, and the frame count rounds up. For example, 2500 samples give
        // 3 frames, with the last one partial.
        long samples = pcm.length() / 2;
        numFrames = (int) ((samples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME);
        frameGains = new int[numFrames];
        byte[] buffer = new byte[SAMPLES_PER_FRAME * 2];
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm))) {
            for (int frame = 0; frame < numFrames; frame++) {
                // readFully returns a short count only for the final frame. The inner loop stops
                // at read, so leftover bytes from the previous frame are never used.
                int read = readFully(in, buffer);
                int max = 0;
                for (int i = 0; i + 1 < read; i += 2) {
                    // The low byte is masked and the high byte shifted, then the short cast
                    // restores the sign. Math.abs of -32768 as an int is 32768, so the largest
                    // gain is (int) sqrt(32768) = 181.
                    int value = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                    if (value > max) {
                        max = value;
                    }
                }
                // The square root compresses peaks: a peak of 10000 gives 100, and a peak of 100
                // gives 10.
                frameGains[frame] = (int) Math.sqrt(max);
            }
        }
    }

    /**
     * read may return fewer bytes than asked, so this loops until the buffer is full. It stops
     * early only at end of stream, returning the bytes gathered so far.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * For example, groups "01", "02" and "30.5" give 3600 + 120 + 30.5 = 3750.5 seconds.
     */
    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600.0 + Integer.parseInt(m.group(2)) * 60.0
                + Double.parseDouble(m.group(3));
    }
}
