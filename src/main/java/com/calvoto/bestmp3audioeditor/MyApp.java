/*
 * Holds the application's shared state: static helpers that map a tool number (1 to 5) to output
 * folders, a low-priority background pool, and startup setup. When AppConfig.useCustomOutput is
 * set, folders go under a fixed Music or DCIM app folder chosen by mode; otherwise they go under a
 * base folder read from AppPreferences. onCreate stores the instance first, so getContext and
 * postTask work. It then loads native libraries, sets up ads and preferences, schedules
 * notification channel creation, and empties the temp folder unless a conversion is running.
 */
package com.calvoto.bestmp3audioeditor;

import config.AppConfig;
import app.media.FileUtils;

import app.media.AdsHelper;
import app.media.AppPreferences;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calvoto.ffmpeg.nativehelper.NLibraryLoader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import callbacks.AppHook;

import hooks.HookRegistry;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MyApp extends Application {

    /**
     * Passed to AppPreferences as the DCIM app folder path for the legacy base, and used as the
     * base in resolveDir for any mode other than 1.
     */
    private static final File dcimAppDir = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
        "Best Audio Editor");
    private static final File musicAppDir = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
        "Best Audio Editor");

    private static final File defaultOutputDir = dcimAppDir;
    public static File camDir;

    /**
     * Every accepted value (1 to 5) resolves with mode 1, so with custom output which=4 gives the
     * Music app folder plus "Audio Cutter". Any other value throws IllegalArgumentException.
     */
    public static File getOutputDir(int which) {
        if (which != 1 && which != 2) {
            switch (which) {
            case 3:
            case 4:
            case 5:
                return MyApp.getDirByMode(1, MyApp.getTypeName(which));
            default:
                throw new IllegalArgumentException("unknown which type");
            }
        }

        return MyApp.getDirByMode(1, MyApp.getTypeName(which));
    }

    public static File getTempDir(final Context context) {
        return new File(context.getFilesDir(), ".bmae_tmp");
    }

    /**
     * The mode is only consulted when custom output is on; the legacy path ignores it.
     */
    public static File getDirByMode(int currentOutputMode, final String subPath) {
        if (AppConfig.useCustomOutput) {
            return resolveDir(currentOutputMode, subPath);
        }
        return getLegacyDir(subPath);
    }

    /**
     * Lists every folder a tool may have written to: with custom output, the Music (mode 1) and
     * DCIM (mode 2) candidates, then the legacy folder unless one already has the same path. A
     * which outside 1 to 5 throws at the legacy lookup.
     */
    public static File[] getAllOutputDirs(final int which) {
        final List<File> paths = new ArrayList<>();

        if (AppConfig.useCustomOutput) {
            switch (which) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    paths.add(resolveDir(1, getTypeName(which)));
                    paths.add(resolveDir(2, getTypeName(which)));
                    break;
            }
        }

        final File legacy = getLegacyDir(getTypeName(which));
        boolean foundLegacy = false;
        for (final File file : paths) {
            // Folders are matched by their path strings, not by resolving them.
            if (file.getPath().equals(legacy.getPath())) {
                foundLegacy = true;
                break;
            }
        }
        if (!foundLegacy) {
            paths.add(legacy);
        }

        return paths.toArray(new File[0]);
    }

    /**
     * A null or empty subPath returns the base folder itself.
     */
    public static File getLegacyDir(final String subPath) {
        final File baseDir = new File(AppPreferences.getOutputFolder(dcimAppDir.getAbsolutePath()));
        if (!TextUtils.isEmpty(subPath)) {
            return new File(baseDir, subPath);
        }
        return baseDir;
    }

    public static File resolveDir(final int currentOutputMode, final String subPath) {
        // Mode 1 selects the Music app folder; any other value selects the DCIM one.
        final File baseDir = currentOutputMode == 1 ? musicAppDir : defaultOutputDir;
        if (!TextUtils.isEmpty(subPath)) {
            return new File(baseDir, subPath);
        }
        return baseDir;
    }

    /**
     * These names double as the sub-folder names under the output base.
     */
    public static String getTypeName(int which) {
        switch (which) {
            case 1:
                return "Audio Merger";
            case 2:
                return "Audio Mixer";
            case 3:
                return "Audio Converter";
            case 4:
                return "Audio Cutter";
            case 5:
                return "Video to Audio";
            default:
                throw new IllegalArgumentException("unknown which type");
        }
    }

    public static String autoSelectLabel;


    /**
     * Volatile so that pool threads see the instance assigned in onCreate.
     */
    private static volatile MyApp instance;

    public static Context getContext() {
        return instance;

    }

    // Off the main thread the task runs directly, on the main thread it goes to the background pool.
    public static void postTask(Runnable runnable) {
        // Calling this on the main thread before onCreate sets instance would dereference null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            instance.executor.execute(runnable);
        }
    }
    private final ThreadPoolExecutor executor;

    /**
     * Minimum priority keeps background work from competing with the UI thread.
     */
    public static final ThreadFactory lowPriorityThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    public MyApp() {
        // Example: on 8 cores the pool has 2 core threads and a maximum of 8. With an unbounded
        // queue, extra tasks wait once the core threads are busy rather than starting more
        // threads.
        final int cpuCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
        executor = new ThreadPoolExecutor(Math.min(2, cpuCount), cpuCount, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), lowPriorityThreadFactory);

        new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so anything reached during startup can use getContext.
        instance = this;
        super.onCreate();

        camDir = new File(getFilesDir(), "VidCam");
        autoSelectLabel = getString(R.string.auto_select);

        IjkMediaPlayer.loadLibrariesOnce(NLibraryLoader.getInstance());
        AdsHelper.initialize(this);
        // getLegacyDir reads the output folder from these preferences, so this must run before
        // output paths are resolved.
        AppPreferences.init(this);

        postTask(new Runnable() {
            @Override
            public void run() {
                // onCreate runs on the main thread, so this goes to the pool rather than running
                // inline.
                ConvertService.createChannels();
            }
        });

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        HookRegistry.register(new AppHook());

        // Temp files are kept while a conversion is running, so its work is left in place.
        if (!ConvertService.isRunning()) {
            FileUtils.clearDirectory(getTempDir(this));
        }
    }
}
