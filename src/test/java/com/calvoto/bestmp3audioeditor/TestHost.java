/*
 * Sets up the Robolectric process like a phone before each test and then drives it. prepare must
 * run first: it empties and mounts external storage at the root the app resolved at its first
 * start, and grants the storage permissions. It also copies the ffmpeg library into the native
 * library folder, feeds ShadowMediaPlayer real durations and registers the media provider. Media
 * files are made by running the host's ffmpeg and ffprobe commands through run. The idle helpers
 * pump the main looper and replay startService intents for ConvertService, whose controller is the
 * only state kept between calls and is reset by prepare.
 */
package com.calvoto.bestmp3audioeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.mediastore.MediaStoreProvider;

/**
 * The host's part of running the app under Robolectric, as a phone would do it: storage mounted,
 * the storage permissions granted, the ffmpeg library installed where Android's installer puts
 * it, the media provider registered, started services run, and media files made with ffmpeg.
 */
public final class TestHost {

    /**
     * Controller of the single ConvertService instance. It is created on the first start intent
     * and dropped once the service stops itself; null means no service exists.
     */
    private static ServiceController<ConvertService> convertService;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounts storage, grants permissions, installs the ffmpeg library and registers the media provider. */
    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a phone the storage stays where it is and the public folders (Music, DCIM) lie on it.
        // MyApp keeps the folders it found at its first start in the process, so the storage is
        // kept there, emptied for each test.
        File root = MyApp.resolveDir(1, null).getParentFile().getParentFile();
        clear(root);
        // The storage root and the public-directory root are set to the same folder, so Music and
        // DCIM come out as direct children of it.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installFfmpeg(app);
        // Drops a controller left by an earlier test, so the next start intent builds a fresh
        // service.
        convertService = null;
        // From here on, every MediaPlayer data source gets its duration from mediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(TestHost::mediaInfo);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        music().mkdirs();
        dcim().mkdirs();
    }

    /**
     * Deletes children before their folder, because File.delete fails on a non-empty directory.
     * The root itself is kept, and listFiles returning null on a plain file ends the recursion.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                clear(f);
                f.delete();
            }
        }
    }

    /** Puts the ffmpeg stand-in into the app's native library folder. */
    public static File installFfmpeg(Application app) {
        try {
            String dir = app.getApplicationInfo().nativeLibraryDir;
            // When nativeLibraryDir is unset, a lib folder beside the files dir is used. It is
            // written back into ApplicationInfo so the app looks in the same place.
            File libDir = dir != null ? new File(dir) : new File(app.getFilesDir().getParentFile(), "lib");
            if (dir == null) {
                app.getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();
            }
            libDir.mkdirs();
            File lib = new File(libDir, "libnative2.so");
            // The source path is relative to the test run's working directory. REPLACE_EXISTING
            // lets prepare copy it again before every test.
            Files.copy(new File("stubs/ffmpeg/libnative2.so").toPath(), lib.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            // Marked executable for every user, not only the owner.
            lib.setExecutable(true, false);
            return lib;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    public static File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /** An audio file of a sine tone (hz 0 gives silence), its format taken from the extension. */
    public static File tone(File f, double seconds, int hz, int rate, int channels) {
        f.getParentFile().mkdirs();
        // The lavfi sine source makes the tone. volume=0 silences it when hz is 0, while anull
        // passes it through unchanged. -y overwrites an existing file, and -v error limits output
        // to errors, which run includes in its exception.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=" + hz + ":sample_rate=" + rate + ":duration=" + seconds,
                "-af", hz == 0 ? "volume=0" : "anull", "-ac", String.valueOf(channels), f.getAbsolutePath());
        return f;
    }

    /** A small video with a tone. */
    public static File video(File f, double seconds) {
        f.getParentFile().mkdirs();
        // Two lavfi inputs, a 64x48 test pattern at 10 frames/s and a 440 Hz sine, encoded as
        // MPEG-4 video with AAC audio. -shortest ends the file with the shorter stream.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", f.getAbsolutePath());
        return f;
    }

    /**
     * Robolectric's MediaPlayer reads no file: it is given the real duration of whatever file it
     * is handed (a path, a file: Uri or a content: Uri of the media provider).
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // DataSource keeps the string in a private field, which is read by reflection; it holds a
        // path, a file: Uri or a content: Uri.
        String s = ReflectionHelpers.getField(source, "dataSource");
        // For a file: Uri the decoded path part is used; any other string is first taken as a
        // plain path.
        File f = new File(s.startsWith("file:") ? Uri.parse(s).getPath() : s);
        if (s.startsWith("content:")) {
            try (Cursor c = app().getContentResolver().query(Uri.parse(s),
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // A content Uri is replaced by the path in its _data row. If no row comes back,
                // the File made from the Uri string stays, and the isFile check below rejects it.
                f = c != null && c.moveToFirst() ? new File(c.getString(0)) : f;
            }
        }
        if (!f.isFile()) {
            // A source with no real file behind it gets no media info.
            return null;
        }
        // ffprobe prints seconds as a decimal; for example, 2.002 becomes 2002 ms after rounding.
        int ms = (int) Math.round(Double.parseDouble(ffprobe(f, "format=duration")) * 1000);
        return new ShadowMediaPlayer.MediaInfo(ms, 0);
    }

    /** One value read by ffprobe, e.g. ffprobe(f, "format=duration") or ffprobe(f, "stream=codec_name"). */
    public static String ffprobe(File f, String entry) {
        // nw=1:nk=1 drops the section wrapper and the key, so only values print, one per line. The
        // first line is kept, which for a stream entry is the first stream's value.
        String out = run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1",
                f.getAbsolutePath());
        return out.split("\n")[0].trim();
    }

    public static String run(String... cmd) {
        try {
            // stderr is merged into the captured text, so a failure message shows both streams.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder sb = new StringBuilder();
            // The output is read to the end before waitFor, so the child can't stall on a full
            // pipe.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            // A non-zero exit, a failed start or an interrupt all end as an IllegalStateException.
            if (p.waitFor() != 0) {
                throw new IllegalStateException(Arrays.toString(cmd) + " failed: " + sb);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets layout, fragment transactions and the click debounce (200 ms) pass. */
    public static void settle() {
        // 300 ms of looper time, more than the 200 ms debounce, runs whatever tasks fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Idles the main looper and runs started services until the app is quiet (at most 60 s). */
    public static void idle() {
        runUntil(() -> false, 60000, true);
    }

    /**
     * Idles the main looper and runs started services until done returns true; the app's own
     * threads (loaders, probes, the codec load) may work on while the main looper is quiet.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        runUntil(done, timeoutMs, false);
    }

    /**
     * Each pass idles the looper, replays start intents, checks done, then counts passes with no
     * service started and no conversion running. done is checked before busyness, so a met
     * condition ends the wait even while work goes on. With untilQuiet, seven quiet passes in a
     * row (roughly 300 ms of 50 ms sleeps) end it. Otherwise only done, the timeout or an
     * interrupt does.
     */
    private static void runUntil(BooleanSupplier done, long timeoutMs, boolean untilQuiet) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = runStartedServices();
            if (done.getAsBoolean()) {
                return;
            }
            busy |= ConvertService.isRunning();
            quiet = busy ? 0 : quiet + 1;
            if (untilQuiet && quiet > 6) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** What Android does with startService / startForegroundService for the app's own service. */
    static boolean runStartedServices() {
        Application app = app();
        boolean any = false;
        Intent intent;
        // Drains the whole queue of started-service intents. Intents naming ConvertService are
        // run, others are taken off the queue and dropped, and the result tells whether any ran.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = intent.getComponent();
            if (c != null && c.getClassName().equals(ConvertService.class.getName())) {
                if (convertService == null) {
                    // The first intent creates the service; later ones reach the same instance, as
                    // repeated startService calls do on a device.
                    convertService = Robolectric.buildService(ConvertService.class, intent).create();
                }
                convertService.withIntent(intent).startCommand(0, 1);
                any = true;
            }
        }
        // Once the service has stopped itself it is destroyed and forgotten, so the next start
        // intent creates a new one.
        if (convertService != null && shadowOf(convertService.get()).isStoppedBySelf()) {
            convertService.destroy();
            convertService = null;
        }
        return any;
    }
}
