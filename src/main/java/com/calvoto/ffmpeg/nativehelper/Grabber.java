/*
 * Grabs video frames, optionally scaled, and album art through native code. Native state is
 * created in the constructor via nSetup and torn down in finalize via nFinalize. Both native
 * libraries are loaded once when the class initializes, ijkffmpeg before ijkgrabber. The frame
 * methods that take an option check it before calling native code, and the shorter overloads fix
 * it to OPTION_CLOSEST_SYNC.
 */
package com.calvoto.ffmpeg.nativehelper;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Grabber {
	private long mNativeContext;
    /**
     * The four seek options form the contiguous range 0 to 3 that the frame methods validate.
     */
    public static final int OPTION_PREVIOUS_SYNC = 0x00;
    public static final int OPTION_NEXT_SYNC = 0x01;
    public static final int OPTION_CLOSEST_SYNC = 0x02;
    public static final int OPTION_CLOSEST = 0x03;

    static {
        NLibraryLoader.getInstance().loadLibrary("ijkffmpeg");
        NLibraryLoader.getInstance().loadLibrary("ijkgrabber");
    }

	public Grabber() {
		nSetup();
	}

	@Override
    protected void finalize() throws Throwable {
        try {
            nFinalize();
        } finally {
            super.finalize();
        }
    }
    public native void nRelease();
    private native void nFinalize();
    private native void nSetup();
    public native Bitmap nGetAlbumArt();
    public native int nSetDataSource(String path);
    private native HashMap<String, String> nGetMetadata(boolean update, boolean applyFilters, HashMap<String, String> map);

    private native Bitmap nGetFrameAtTime(long timeUs, int option);
    private native Bitmap nGetScaledFrameAtTime(long timeUs, int option, int width, int height);
    
    public Bitmap getFrameAtTime(long timeUs, int option) {
        // An option outside 0 to 3, for example 4, throws before native code is reached.
        if (option < OPTION_PREVIOUS_SYNC || option > OPTION_CLOSEST) {
            throw new IllegalArgumentException("Unsupported option: " + option);
        }

        return nGetFrameAtTime(timeUs, option);
    }

    public Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        if (option < OPTION_PREVIOUS_SYNC || option > OPTION_CLOSEST) {
            throw new IllegalArgumentException("Unsupported option: " + option);
        }
        
        return nGetScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
    }
    
    /**
     * Calls native code directly with OPTION_CLOSEST_SYNC, a fixed in-range value that needs no
     * range check.
     */
    public Bitmap getFrameAtTime(long timeUs) {
        return nGetFrameAtTime(timeUs, OPTION_CLOSEST_SYNC);
    }
    
    public Bitmap getScaledFrameAtTime(long timeUs, int dstWidth, int dstHeight) {
        return nGetScaledFrameAtTime(timeUs, OPTION_CLOSEST_SYNC, dstWidth, dstHeight);
    }

    public Bitmap getFrameAtTime() {
        return getFrameAtTime(-1L, OPTION_CLOSEST_SYNC);
    }
}
