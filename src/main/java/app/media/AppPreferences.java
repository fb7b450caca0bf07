/*
 * Wraps the app's default SharedPreferences in static getters and setters for two message flags,
 * the songs sort order and the output folder. init must run before any other method, since they
 * all read the static prefs it sets. On the first init it also copies every supported entry of the
 * preferences file named after the package into the default file, and it records under a migration
 * flag whether that copy was committed. Setters use commit, so each write reaches storage before
 * the call returns.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class AppPreferences {

    private static final String PREF_SHOW_ANDROID_10_FOLDER_CHANGED_MESSAGE = "pref_show_android10_folder_changed_msg";
    private static final String PREF_SHOW_MULTI_SELECT_MSG = "show_multi_select_msg";
    private static final String PREF_MIGRATION_FLAG = "pref_preferences_migrated";
    private static final String PREF_SONGSSORTBY_FLAG = "songs_sort_by";
    private static final String PREF_OUTPUT_FOLDER = "output_folder";
    /**
     * Set by the first init and shared by every method.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs == null) {
            // The application context is used, so this static field holds no activity.
            prefs = getDefaultPrefs(context.getApplicationContext());
        }
        boolean migrated = prefs.getBoolean(PREF_MIGRATION_FLAG, false);
        if (!migrated) {
            SharedPreferences packagePrefs = getPackagePrefs(context.getApplicationContext());
            // A false result, from a missing package file or a failed commit, stores false in the
            // flag, so the next init tries the copy again.
            migrated = copyPreferences(packagePrefs, prefs);
            prefs
                    .edit()
                    .putBoolean(PREF_MIGRATION_FLAG, migrated)
                    .commit();
        }
    }

    private static boolean copyPreferences(SharedPreferences from, SharedPreferences to) {
        if (from == null || to == null) return false;
        Map allPrefs = from.getAll();
        // An empty source counts as copied, so the flag is set and the copy is not tried again.
        if (allPrefs == null || allPrefs.isEmpty()) return true;
        SharedPreferences.Editor ed = to.edit();
        Set<Map.Entry<String, Object>> entrySet = allPrefs.entrySet();
        // Only Boolean, String, Float, Integer and Set values are copied; an entry of any other
        // type, Long included, is left out.
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();

            Object value = entry.getValue();
            if (value instanceof Boolean) {
                ed.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                ed.putString(key, (String) value);
            } else if (value instanceof Float) {
                ed.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                ed.putInt(key, (Integer) value);
            } else if (value instanceof Set) {
                ed.putStringSet(key, (Set<String>) value);
            }
        }
        return ed.commit();
    }

    private static SharedPreferences getPackagePrefs(Context context) {
        try {
            return context
                    .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            // don't care
        }
        return null;
    }

    public static boolean setShowAndroid10FolderChangedMsg(boolean show) {
        return prefs
                .edit()
                .putBoolean(PREF_SHOW_ANDROID_10_FOLDER_CHANGED_MESSAGE, show)
                .commit();
    }

    public static boolean getShowAndroid10FolderChangedMsg(boolean defValue) {
        return prefs.getBoolean(PREF_SHOW_ANDROID_10_FOLDER_CHANGED_MESSAGE, defValue);
    }

    public static void setOutputFolder(String folder) {
        prefs
                .edit()
                .putString(PREF_OUTPUT_FOLDER, folder)
                .commit();
    }

    public static boolean hasOutputFolder() {
        return prefs.contains(PREF_OUTPUT_FOLDER);
    }

    /**
     * When the key is absent, defVal is stored first, so later calls return it whatever default
     * they pass: getOutputFolder("/a") then getOutputFolder("/b") both give "/a". A null defVal
     * stores nothing, since putString with null removes the key.
     */
    public static String getOutputFolder(String defVal) {
        boolean hasOutputFolder = AppPreferences.hasOutputFolder();
        if (!hasOutputFolder) {
            prefs
                    .edit()
                    .putString(PREF_OUTPUT_FOLDER, defVal)
                    .commit();
        }
        return prefs.getString(PREF_OUTPUT_FOLDER, defVal);
    }

    public static void setSongsSortBy(int val) {
        prefs.edit().putInt(PREF_SONGSSORTBY_FLAG, val).commit();
    }

    public static int getSongsSortBy(int defVal) {
        return prefs.getInt(PREF_SONGSSORTBY_FLAG, defVal);
    }

    public static void setShowMultiSelectMsg(boolean show) {
        prefs
                .edit()
                .putBoolean(PREF_SHOW_MULTI_SELECT_MSG, show)
        .commit();
    }

    /**
     * Defaults to true when it has never been set.
     */
    public static boolean getShowMultiSelectMsg() {
        return prefs
                .getBoolean(PREF_SHOW_MULTI_SELECT_MSG, true);
    }

    private static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
