/*
 * Loads native libraries through one shared instance, which can also be used wherever an
 * IjkLibLoader is expected.
 */
package com.calvoto.ffmpeg.nativehelper;

import nativeloader.LibraryLoaderHelper;

import android.content.Context;

import com.calvoto.bestmp3audioeditor.MyApp;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public final class NLibraryLoader implements IjkLibLoader {

    private static NLibraryLoader sInstance;

    private NLibraryLoader() {
    }

    public static NLibraryLoader getInstance() {
        if (sInstance == null) {
            sInstance = new NLibraryLoader();
        }
        return sInstance;
    }

    @Override
    public synchronized void loadLibrary(String libName) {
        Context context = MyApp.getContext();
        // The helper takes a context, so when the app has none yet, loading falls back to
        // System.loadLibrary with the same name.
        if (context != null) {
            LibraryLoaderHelper.loadLibrary(context, libName);
        } else {
            System.loadLibrary(libName);
        }
    }
}
