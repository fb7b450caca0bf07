/*
 * Builds the platform file name of the library inside the app's native library directory. It loads
 * that file by absolute path when it exists, and otherwise leaves the lookup to the system search
 * by name.
 */
package nativeloader;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library from the app's native library folder, falling back to the system path.
 */
public final class LibraryLoaderHelper {

    public static void loadLibrary(Context context, String libName) {
        // System.mapLibraryName adds the platform prefix and suffix, so "foo" becomes "libfoo.so"
        // on Android.
        File lib = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(libName));
        if (lib.exists()) {
            System.load(lib.getAbsolutePath());
        } else {
            System.loadLibrary(libName);
        }
    }
}
