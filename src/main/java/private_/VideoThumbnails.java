/*
 * Serves as the entry point for probing media Uris and grabbing video thumbnails. probeWithDialog
 * shows a non-cancelable progress dialog, then starts a MediaProbeTask on a new thread, and its
 * outcome returns through ProbeListener on the main looper. getThumbnail tries
 * MediaMetadataRetriever first. If that fails, it runs ffmpeg to write one frame to a JPEG in the
 * app files directory, then decodes and deletes that file. runCommand wraps FfmpegManager
 * execution and reports exit code 1 when no context is given or execution throws.
 */
package private_;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.media.MediaUtils;
import app.media2.FfmpegCommand;
import app.media2.MediaProbe;

public class VideoThumbnails {
	
	/**
	 * The listener gets either onResult with at least one probe, or onFinished when ffmpeg cannot
	 * be set up or probing throws.
	 */
	public interface ProbeListener {
		void onResult(MediaProbe... results);
		void onFinished();
	}
	
	/**
	 * Uses theme 0 for the progress dialog.
	 */
	public static void probe(Activity activity, String message, ProbeListener listener, Uri... uris) {
		probeWithDialog(activity, message, 0, listener, uris);
	}
	
	private static Bitmap grabFrame(String path, long timeUs) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// Runtime failures while setting the source or grabbing yield null, which makes
			// getThumbnail try the ffmpeg fallback.
			return retriever.getFrameAtTime(timeUs);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try { retriever.release();} catch (RuntimeException e) {}
		}
	}
	
	// Formats in UTC so the milliseconds format as a duration
	static String formatTime(String format, long millis) {
		// Example: 83500 ms with "HH:mm:ss.SSS" gives "00:01:23.500". Callers pass SSS: "SS"
		// prints 1050 ms as "01.50", which ffmpeg reads as 1.5 s.
		return MediaUtils.formatDateLocal(Locale.ENGLISH, format, millis);
	}
	
	/**
	 * Returns 1 and calls listener.onExit(1) when the context is null or execution throws;
	 * otherwise it returns whatever FfmpegManager.execute returns.
	 */
	public static int runCommand(Context context, FfmpegCommand cmd, ShellListener listener) {
		if (context == null) {
			if (listener != null) listener.onExit(1);
			return 1;
		}

		try {
			return FfmpegManager.getInstance(context).execute(cmd, listener);
		} catch (Throwable throwable) {
			if (listener != null) listener.onExit(1);
		}
		return 1;
	}
	
	public static Bitmap getThumbnail(Context context, String inPath, long timeUs, int width, int height) throws IOException {
		
		if (TextUtils.isEmpty(inPath)) {
			return null;
		}
		
		Bitmap bitmap = grabFrame(inPath, timeUs);
		
		if (bitmap == null) {
			// Converts microseconds to milliseconds, e.g. 2500000 us becomes 2500 ms.
			bitmap = extractFrameWithFfmpeg(context, inPath, timeUs / 1000L);
		}
		
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}
	
	private static Bitmap extractFrameWithFfmpeg(Context context, String input, long timeMillis) {
		if (context == null) {
			throw new IllegalArgumentException("context = null");
		}
		String outPath = new File(context.getFilesDir(), "vidthumb.jpg").getPath();
		// A time of zero or less is replaced by 1000 ms, so ffmpeg seeks to 00:00:01.000.
		String time = formatTime("HH:mm:ss.SSS", timeMillis <= 0 ? 1000 : timeMillis);
		FfmpegCommand.Builder builder = new FfmpegCommand.Builder();
		builder.addFlag("-y");
		// Placing -ss before -i makes ffmpeg seek in the input before decoding.
		builder.addOption("-ss", time + "");
		builder.addOption("-i", input);
		builder.addOption("-vsync", "0");
		// Writes exactly one video frame; the earlier -y flag lets it overwrite a leftover output
		// file.
		builder.addOption("-frames:v", "1");
		builder.addOption("-strict", "experimental");
		builder.addArg(outPath);
		// The exit code is ignored; success is judged only by whether decoding the output file
		// yields a bitmap.
		runCommand(context, builder.build(), new ShellListener());
		try {
			return BitmapFactory.decodeFile(outPath);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			// Removes the temporary JPEG whether or not decoding produced a bitmap.
			new File(outPath).delete();
		}
		return null;
	}
	
	public static void probeWithDialog(Activity activity, String message,
									   int theme, final ProbeListener listener,
									   Uri... uris) {
		if (activity == null) {
			throw new IllegalArgumentException("activity should not be null");
		}
		// Rejecting an empty array here guarantees the worker always has at least one Uri to
		// attempt.
		if (uris == null || uris.length == 0) {
			throw new IllegalArgumentException("uri should not be null or empty");
		}
		Handler handler = new Handler(Looper.getMainLooper());
		ProgressDialog dialog = new ProgressDialog(activity, theme);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setTitle(null);
		// The dialog is shown only for a live activity; a BadTokenException from show is
		// swallowed, and probing continues without a visible dialog.
		if (!activity.isDestroyed() && !activity.isFinishing()
				&& !dialog.isShowing()) {
			//noinspection EmptyCatchBlock
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {}
		}
		List<MediaProbe> results = new ArrayList<>();
		// The results list is created here and filled only by the worker thread before it is
		// posted back.
		Thread thread = new Thread(new MediaProbeTask(activity, handler,
				listener, uris, results, dialog));
		thread.start();
	}
}
