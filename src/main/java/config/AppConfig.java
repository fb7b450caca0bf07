/*
 * Static flags computed once when the class loads. The storage, permission, notification and
 * java.nio switches come from the running SDK level; the rest are fixed literals.
 */
package config;

import android.os.Build;

/**
 * Build-wide switches. Values follow the platform the app runs on; the rest are fixed.
 */
public final class AppConfig {

    /** Android 10 and later: scoped storage, output kept in the app's own folders. */
    public static final boolean isAndroid10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Both equal isAndroid10, and useFileUri is its inverse, so all four flip together at Android
     * 10.
     */
    public static final boolean scopedStorage = isAndroid10;
    public static final boolean useCustomOutput = isAndroid10;
    /** WRITE_EXTERNAL_STORAGE is only needed before scoped storage. */
    public static final boolean needsWritePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

    /**
     * Fixed true or false literals are compile-time constants, so Java inlines them into the
     * classes that read them; changing one means rebuilding those classes.
     */
    public static final boolean debugEnabled = false;
    /** Notification channels exist from Android 8 on. */
    public static final boolean notificationsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean treat3gpAsAudio = false;
    public static final boolean skipMediaStore = false;
    /** java.nio.file is available from Android 8 on. */
    public static final boolean useNioChecks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean hideLastOption = false;
    public static final boolean allowAnyAudioFormat = false;
    /** Before scoped storage a file Uri can be played directly. */
    public static final boolean useFileUri = !scopedStorage;
    public static final boolean previewEnabled = true;
    public static final boolean deleteDisabled = false;

    private AppConfig() {
    }
}
