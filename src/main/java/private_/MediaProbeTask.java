/*
 * Runs on a background thread to probe each given media Uri, fill a shared results list and report
 * back through a main-thread Handler. For each Uri that resolves to a file path, it first reads
 * stream info with InfoGrabber. When that finds no audio or video stream, it falls back to
 * FfmpegManager.probe. Only probes with a stream and a positive duration are kept, and if none
 * survive, one probe with an empty path is added. If ffmpeg cannot be readied or anything throws,
 * only onFinished is posted, and the progress dialog is dismissed on every path.
 */
package private_;

import app.media.FileUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.util.List;
import java.util.Locale;

import app.media.MediaUtils;
import app.media2.MediaProbe;

class MediaProbeTask implements Runnable {
	final Activity activity;
	final Handler handler;
	final VideoThumbnails.ProbeListener listener;
	final Uri[] uris;
	final List<MediaProbe> results;
	final ProgressDialog dialog;
	
	MediaProbeTask(Activity activity, Handler handler,
				   VideoThumbnails.ProbeListener listener, Uri[] uris,
				   List<MediaProbe> results, ProgressDialog dialog) {
		this.activity = activity;
		this.handler = handler;
		this.listener = listener;
		this.uris = uris;
		this.results = results;
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		try {
			// Init is tried only when ffmpeg is not already ready; if both are false, the listener
			// gets onFinished and no results.
			if (FfmpegManager.isFfmpegReady(activity) || FfmpegManager.init(activity, false)) {
				for (Uri uri : uris) {
					// Uris whose path cannot be resolved are skipped without any report.
					String path = FileUtils.getPathFromUri(activity, uri);
					if (path != null) {
						path = FileUtils.normalizePath(path);
						MediaProbe probe = new MediaProbe(path);
						InfoGrabber.MediaInfo mediaInfo = InfoGrabber.from(new File(path));
						if (mediaInfo != null && (mediaInfo.hasAudioStream() || mediaInfo.hasVideoStream())) {
							// The duration comes in seconds as a double, and adding 0.5 before the
							// cast rounds to the nearest millisecond: 12.3456 s gives 12345.6 +
							// 0.5 = 12346.1, which becomes 12346 ms.
							long durationMillis = (long) (mediaInfo.getDuration() * 1000 + 0.5);
							probe.durationMillis = durationMillis;
							probe.durationText = VideoThumbnails.formatTime("HH:mm:ss.SSS", durationMillis);

							probe.codec = mediaInfo.getAudioCodecName();
							probe.bitrate = String.format(Locale.US,
									"%s kb/s", Double.toString(mediaInfo.getAudioBitrate()));
							probe.sampleRate = String.format(Locale.US,
									"%s hz", Integer.toString(mediaInfo.getAudioSampleRate()));
							// Any channel count other than 1, including 0, is reported as stereo.
							probe.channels = mediaInfo.getAudioChannels() == 1 ? "mono" : "stereo";

							probe.videoCodec = mediaInfo.getVideoCodecName();
							probe.videoBitrate = String.format(Locale.US,
									"%s kb/s", Double.toString(mediaInfo.getVideoBitrate()));
							probe.videoDimensions = String.format(Locale.US,
									"%dx%d", mediaInfo.getVideoWidth(), mediaInfo.getVideoHeight());
							probe.frameRate = String.format(Locale.US,
									"%s fps", Double.toString(mediaInfo.getVideoFrameRate()));
							probe.rotation = mediaInfo.getVideoRotation();
							probe.hasAudio = mediaInfo.hasAudioStream();
							probe.hasVideo = mediaInfo.hasVideoStream();
						} else {
							FfmpegManager.getInstance(activity).probe(probe);
							// In this branch the stream flags are inferred from which text fields
							// the ffmpeg probe filled in.
							probe.hasAudio = !TextUtils.isEmpty(probe.codec) || !TextUtils.isEmpty(probe.bitrate)
									|| !TextUtils.isEmpty(probe.sampleRate) || !TextUtils.isEmpty(probe.channels);
							probe.hasVideo = !TextUtils.isEmpty(probe.videoCodec) || !TextUtils.isEmpty(probe.videoBitrate);
						}
						// Probes with zero or negative duration are dropped even when streams were
						// found.
						if ((probe.hasVideo() || probe.hasAudio()) && probe.durationMillis > 0) {
							results.add(probe);
						}
					}
				}
				// Ensures onResult always receives at least one element; an empty-path probe
				// signals that nothing usable was found.
				if (results.isEmpty()) results.add(new MediaProbe(""));
				// ResultsPoster reads the list on the main thread after this thread has finished
				// adding to it.
				handler.post(new ResultsPoster(this));
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.onFinished();
					}
				});
			}
		} catch (Throwable throwable) {
			// Catching Throwable means Errors as well as exceptions still end in onFinished rather
			// than leaving the caller waiting.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onFinished();
				}
			});
		} finally {
			// Reached on the success, not-ready and failure paths alike.
			MediaUtils.dismissDialog(activity, dialog);
		}
	}
}
