/*
 * Lets the user choose a time range of an audio or video file on a waveform, then either saves
 * that range through an FFmpeg command run by ProcessingActivity or returns the range to the
 * caller. Loading runs onStorageReady, then loadInputUri and loadAudioFile, which probes the file
 * by path and falls back to probing the Uri. Next comes prepareCut, which picks the waveform
 * decode mode, builds the views and may offer a conversion first. After that, showLoadingDialog
 * starts the 100 ms timer and the media player, whose onPrepared calls setupWaveform. The
 * selection is held twice, as startMs/endMs and as startPixel/endPixel. Marker, seek-button and
 * touch callbacks update both, and updateDisplay and timerRunnable redraw them. Saving runs
 * saveAudio, showCutMode and startSaveProcess, which builds the command from the save dialog's
 * reply.
 */
package com.calvoto.bestmp3audioeditor.activity;

import media.codec.PcmCodec;

import codec.Codec;

import codec.CodecInfo;
import codec.CodecRegistry;

import app.media.FileUtils;

import media.codec.AacCodec;
import media.codec.AmrNbCodec;
import media.codec.M4aCodec;
import media.codec.Mp3Codec;
import media.codec.OpusCodec;
import media.codec.VorbisCodec;

import media.cutter.AudioCutter;

import app.media.MediaStoreUtils;
import app.media.MediaUtils;

import app.media2.ChannelLayout;
import app.media2.FfmpegCommand;
import app.media2.MediaProbe;

import private_.VideoThumbnails;

import tags.Tag;

import soundfile.SoundFile;

import touch.ClickTouchListener;

import log.Logger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.audiocutter.view.MarkerView;
import com.calvoto.bestmp3audioeditor.audiocutter.view.WaveformView;
import com.calvoto.bestmp3audioeditor.dialog.CutAudioSaveDialog;
import com.calvoto.bestmp3audioeditor.widget.BannerAdContainer;
import com.calvoto.bestmp3audioeditor.widget.ContinuesSeekButton;
import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioCutterActivity extends AdActivity
		implements MarkerView.MarkerListener, WaveformView.TouchListener
{

	/**
	 * Holds the choices read back from the save dialog. fileName, formatName, codec and tag start
	 * non-null because startSaveProcess reads fileName and tag before the dialog has replied.
	 */
	private static class OutputOptions
	{
		String fileName;
		/**
		 * sampleRate, bitrate and channelLayout stay null until a re-encoding save fills them. An
		 * empty sampleRate means no -ar option is added.
		 */
		String sampleRate;
		String bitrate;
		ChannelLayout channelLayout;
		String formatName;
		String codec;
		Tag tag;

		OutputOptions()
		{
			fileName = "";
			formatName = "";
			codec = "";
			tag = new Tag();
		}
	}

	private OutputOptions outputOptions = new OutputOptions();

	/**
	 * Density-scaled pixel shifts set in initViews (46 dp and 48 dp). updateDisplay uses them to
	 * place each marker image relative to its selection pixel.
	 */
	private int startMarkerOffset;
	private int endMarkerOffset;


	/**
	 * Time and x position of the last waveform touch, used to detect a short tap. touchX also
	 * serves as the drag origin for marker drags.
	 */
	private long lastTouchTime;
	private float touchX;
	/**
	 * Selection pixels captured when a marker drag starts. Each drag event adds the total finger
	 * delta to these rather than to the current pixels, so movement does not accumulate.
	 */
	private int startPixelAtDragStart;
	private int endPixelAtDragStart;

	/**
	 * True while the user is moving the position or a marker. updateDisplay then skips its
	 * automatic pause at the end of the selection, and the timer holds the position at the end
	 * instead of pausing.
	 */
	private boolean isSeeking;

	/**
	 * Null until a player has prepared, because only onPrepared assigns it. Every handler that
	 * touches it checks for null first.
	 */
	private IMediaPlayer mediaPlayer;

	private AudioCutter audioConverter;
	private ProgressDialog progressDialog;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private AlertDialog alertDialog;

	private TextView startTimeText;
	private TextView endTimeText;
	private TextView playTimeText;
	private ImageView playIcon;
	private WaveformView waveformView;
	private MarkerView startMarker;
	private MarkerView endMarker;

	private boolean isPlaying;
	/**
	 * While true, the playback cursor is hidden (drawn at -1) and the play button restarts from
	 * startMs instead of resuming.
	 */
	private boolean isRewinding;
	/**
	 * Mirror the markers' alpha state, so updateDisplay changes the alpha only when a marker
	 * crosses the left edge.
	 */
	private boolean isStartMarkerVisible;
	private boolean isEndMarkerVisible;

	/**
	 * Selection in waveform pixels. maxPixel is the waveform's full width in pixels; it stays 0
	 * until setupWaveform sizes the waveform, and clampPixel uses it as its upper bound.
	 */
	private int startPixel;
	private int endPixel;
	private int maxPixel;
	/**
	 * Selection in milliseconds, kept in step with startPixel/endPixel through millisecsToPixels
	 * and pixelsToMillisecs.
	 */
	private int startMs;
	private int endMs;
	/**
	 * Range requested by the caller, where -1 means none. setupWaveform clamps it to the file, and
	 * isSelectionUnchanged later compares the current selection against it.
	 */
	private int initialStartMs;
	private int initialEndMs;
	/**
	 * isMarkerDragging is set by keyboard moves of a marker and cleared on key up or focus.
	 * draggingMarker is non-null only during a touch drag, and while it is set the timer
	 * recomputes milliseconds from pixels.
	 */
	private boolean isMarkerDragging;
	private MarkerView draggingMarker;

	/**
	 * audioFile is what is played and drawn, and becomes the converted file after a conversion.
	 * sourceFile stays the probed file and is always the FFmpeg input.
	 */
	private File audioFile;
	private File sourceFile;
	/**
	 * Save directory resolved from the launch intent. When it is null, output goes to the default
	 * directory.
	 */
	private String saveDirPath;
	private String displayName;
	/**
	 * Passed to WaveformView.loadFile. It is true only for formats that prepareCut or a finished
	 * conversion marks as directly decodable.
	 */
	private boolean decodeDirectly;

	private int durationMs;

	private boolean writeToFile;

	/**
	 * Lower-case display name of the detected codec, or the M4A name for AAC; passed to the save
	 * dialog as the source format.
	 */
	private String audioFormat;

	/**
	 * Both are 10 dp in pixels: the start marker's gap from the top and the end marker's gap from
	 * the waveform's bottom.
	 */
	private int startMarkerTopMargin;
	private int endMarkerBottomMargin;


	/**
	 * A null path becomes an empty Uri. The intent has no save directory and no initial range
	 * (-1), saves to a file and shows the cut dialog.
	 */
	public static Intent createStartIntent(Context context, String filepath)
	{
		return buildIntent(context, Uri.parse((filepath == null) ? "" : filepath),
				null, -1, -1, true, true);
	}

	/**
	 * The extras written here are read back in onStorageReady, showCutMode and saveAudio.
	 * buildResultIntent copies them all into the result.
	 */
	public static Intent buildIntent(Context context, Uri uri, Uri saveDirUri, int startPos, int endPos,
	                                 boolean writeToFile, boolean showCutMode)
	{
		return new Intent(context, AudioCutterActivity.class)
				.putExtra("ARG_WRITE_TO_FILE", writeToFile)
				.putExtra("ARG_START_POS", startPos)
				.putExtra("ARG_END_POS", endPos)
				.putExtra("ARG_SAVE_DIR_URI", saveDirUri)
				.putExtra("ARG_SHOW_CUT_MODE", showCutMode)
				.setData(uri);
	}

	/**
	 * -1 marks that no initial range was requested.
	 */
	public AudioCutterActivity()
	{
		initialStartMs = -1;
		initialEndMs = -1;
	}


	/**
	 * Entry point once storage is ready. Setting the result to cancelled first means that leaving
	 * without saving reports a cancel.
	 */
	@Override
	protected void onStorageReady(Bundle savedInstanceState)
	{
		super.onStorageReady(savedInstanceState);

		setResult(Activity.RESULT_CANCELED, new Intent());

		mediaPlayer = null;
		isPlaying = false;

		Intent intent = getIntent();

		int initialStart = intent.getIntExtra("ARG_START_POS", -1);
		int initialEnd = intent.getIntExtra("ARG_END_POS", -1);
		// The requested range is kept only if start is at least 0 and end is past start. For
		// example, 5000 and 3000 are both reset to -1.
		if (initialStart >= 0 && initialEnd > initialStart)
		{
			initialStartMs = initialStart;
			initialEndMs = initialEnd;
		} else
		{
			initialStartMs = -1;
			initialEndMs = -1;
		}

		saveDirPath = FileUtils.getPathFromUri(this,
				intent.getParcelableExtra("ARG_SAVE_DIR_URI"));
		writeToFile = intent.getBooleanExtra("ARG_WRITE_TO_FILE", true);

		// The interstitial is preloaded only when this screen saves the file itself.
		if (writeToFile && intent.getBooleanExtra("ARG_SHOW_CUT_MODE", true))
		{
			loadInterstitial();
		}

		// Without permission the request uses code 6. onActivityResult then resumes with
		// loadInputUri, or finishes if permission is refused.
		if (PermissionsRequestActivity.hasStoragePermissions(this))
		{
			loadInputUri();
		} else
		{
			PermissionsRequestActivity.requestStoragePermissions(this,
					new String[]{
							getString(R.string.permission_storage_need_cut_audio),
							getString(R.string.permission_storage_need_cut_audio_settings)
					}, 6);
		}
	}

	/**
	 * Only the first intent Uri is used. Content Uris go straight to probing the Uri, while other
	 * schemes try the file path first.
	 */
	private void loadInputUri()
	{
		List<Uri> uris = MediaUtils.getIntentUris(this);
		if (uris.isEmpty())
		{
			showResultDialog(new IOException(), getString(R.string.cut_read_error));
			return;
		} else
		{
			Logger.log("AUdioCUtter:", "1");
			Uri input = uris.get(0);
			if (input == null)
			{
				showResultDialog(new IOException(), getString(R.string.cut_read_error));
				return;
			}

			if ("content".equals(input.getScheme()))
			{
				Logger.log("AUdioCUtter:", "2");
				loadAudioFile(false, input);
			} else
			{
				Logger.log("AUdioCUtter:", "3");
				loadAudioFile(true, input);
			}
		}

	}

	/**
	 * With fromFilePath true, the Uri is resolved to a file and read with InfoGrabber. Any failure, or a
	 * file without an audio stream, retries once with fromFilePath false. The false branch never calls
	 * back here, so the retry cannot loop.
	 */
	private void loadAudioFile(boolean fromFilePath, Uri uri)
	{
		if (fromFilePath)
		{
			Logger.log("AUdioCUtter:", "4");
			try
			{
				// Path resolution runs only while audioFile is unset; otherwise the probe reuses
				// the already resolved file.
				if (audioFile == null)
				{
					String path = FileUtils.getPathFromUri(this, uri);

					if (TextUtils.isEmpty(path))
					{
						showResultDialog(new IOException(),
								getString(R.string.cut_read_error));
						return;
					}

					if (!(new File(path)).exists())
					{
						showResultDialog(new IOException(),
								getString(R.string.file_not_exist));
						return;
					}

					Logger.log("AUdioCUtter:", "5");
					audioFile = new File(path);
					sourceFile = audioFile;
				}

				Logger.log("AUdioCUtter:", "6");
				// If InfoGrabber returns null or finds no audio stream, the file's Uri is probed
				// through the dialog path instead.
				InfoGrabber.MediaInfo mediaInfo = InfoGrabber.from(audioFile);
				if (mediaInfo == null || !mediaInfo.hasAudioStream())
				{
					Logger.log("AUdioCUtter:", "7");
					loadAudioFile(false, Uri.fromFile(audioFile));
				} else
				{
					Logger.log("AUdioCUtter:", "8");

					// Seconds are converted to rounded milliseconds, e.g. 12.3456 s becomes 12346
					// ms.
					prepareCut(
							mediaInfo.getAudioCodecName(),
							mediaInfo.getVideoCodecName(),
							(long) (mediaInfo.getDuration() * 1000d + .5d)
					);
				}
			} catch (Throwable t)
			{
				Logger.log("AUdioCUtter:", "9");
				// Any failure retries with the Uri probe, using the resolved file if there is one
				// and the original Uri otherwise.
				loadAudioFile(false, audioFile != null ? Uri.fromFile(audioFile) : uri);
			}
		} else
		{
			Logger.log("AUdioCUtter:", "10");
			// Probes the Uri behind a loading dialog and reports through the listener. Only the
			// first probe result is used.
			VideoThumbnails.probeWithDialog(this,
					getString(R.string.cut_progress_dialog_loading),
					R.style.AudioConverterTheme_ProgressDialog,
					new VideoThumbnails.ProbeListener()
					{
						public void onResult(final MediaProbe... probes)
						{
							Logger.log("AUdioCUtter:", "11");
							if (probes == null || probes.length == 0)
							{
								showResultDialog(new Exception(),
										getResources().getText(R.string.cut_read_error));
								Logger.log("AUdioCUtter:", "12");
								return;
							} else
							{
								Logger.log("AUdioCUtter:", "13");
								String realPath = probes[0].path;

								if (TextUtils.isEmpty(realPath))
								{
									Logger.log("AUdioCUtter:", "14");
									showResultDialog(new IOException(),
											getString(R.string.cut_read_error));
									return;
								}

								// audioFile and sourceFile are assigned before the existence
								// check. If the check fails, the error dialog ends the activity
								// when dismissed.
								audioFile = new File(realPath);
								sourceFile = audioFile;

								if (!(new File(realPath)).exists())
								{
									Logger.log("AUdioCUtter:", "15");
									showResultDialog(new IOException(),
											getString(R.string.file_not_exist));
									return;
								}

								Logger.log("AUdioCUtter:", "16");

								prepareCut(
										probes[0].codec,
										probes[0].videoCodec,
										probes[0].durationMillis
								);
							}
						}

						// Reports a read error. showResultDialog finishes the activity once that
						// dialog is dismissed.
						public void onFinished()
						{
							Logger.log("AUdioCUtter:", "17");
							showResultDialog(new Exception(),
									getResources().getText(R.string.cut_read_error));
						}
					}, uri
			);
		}
	}

	/**
	 * An empty audio codec name means the file has no audio stream, so the activity stops with the
	 * no-audio message.
	 */
	private void prepareCut(String audioCodec, String videoCodec, long duration)
	{
		Logger.log("AUdioCUtter:", "18");
		if (TextUtils.isEmpty(audioCodec))
		{
			Logger.log("AUdioCUtter:", "19");
			showResultDialog(new IllegalArgumentException(), getString(R.string.cut_no_audio));
			return;
		}

		Logger.log("AUdioCUtter:", "20");
		Codec codec = CodecRegistry.findCodecForFormat(audioCodec);
		audioFormat = (codec == null) ? null : codec.displayName().toLowerCase();
		// An AAC stream whose file path does not end with the AAC codec's format string is
		// labelled with the M4A display name instead.
		if (((codec instanceof AacCodec))
				&& !audioFile.getAbsolutePath().toLowerCase().endsWith(
				CodecRegistry.findCodecByName(audioFormat).getFormat()))
		{
			audioFormat = (new M4aCodec()).displayName();
		}

		boolean decodable = false;
		// Only MP3, AAC, AMR-NB and signed 16-bit PCM can be decoded directly. The PCM case
		// matches names containing "s16", such as "pcm_s16le". Even these also need a file name
		// SoundFile accepts.
		if (((codec instanceof Mp3Codec)) || ((codec instanceof AacCodec))
				|| ((codec instanceof PcmCodec) && audioCodec.toLowerCase().contains("s16"))
				|| ((codec instanceof AmrNbCodec)))
		{
			decodable = true;
		}

		decodeDirectly = decodable;

		if (decodable)
		{
			decodable = SoundFile.isSupportedFilename(audioFile.getAbsolutePath());
		}

		decodeDirectly = decodable;
		// Used as the default output name when the save dialog opens with no file name chosen.
		displayName = MediaStoreUtils.getDisplayName(this, audioFile.getPath());

		isMarkerDragging = false;

		// Views are built before any dialog because showLoadingDialog looks up the waveform
		// loading label in this layout.
		initViews();

		// Only short files with a video or cover stream are offered a conversion first
		boolean skipConversionPrompt = false;
		// 1800000 ms is 30 minutes. Cover art counts as an image by name: "mjpeg" contains "jpeg"
		// and skips the prompt, while "h264" in a 20-minute file gets the prompt.
		if (duration > 1800000L || TextUtils.isEmpty(videoCodec) || isImageCodec(videoCodec))
		{
			skipConversionPrompt = true;
		}

		if (skipConversionPrompt)
		{
			showLoadingDialog();
			return;
		}

		// No dialog is built for an activity that is finishing or destroyed.
		if (isFinishing() || isDestroyed())
		{
			return;
		}

		// Convert runs startConversion. Cancel, back and outside dismissal all continue loading
		// the unconverted file.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cut_note)
				.setMessage(R.string.cut_audio_convert_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.convert, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						startConversion();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						showLoadingDialog();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialogInterface)
					{
						showLoadingDialog();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
					                     KeyEvent keyEvent)
					{
						// Back cancels the dialog, and cancelling still continues with loading.
						if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP)
						{
							dialogInterface.cancel();
							return true;
						}
						return false;
					}
				})
				.create()
				.show();
	}

	/**
	 * Case-insensitive substring test, so "PNG" and "mjpeg" match. Null or empty input returns
	 * false.
	 */
	private boolean isImageCodec(String videoCodec)
	{

		boolean isImage = false;

		if (TextUtils.isEmpty(videoCodec))
		{
			return isImage;
		}

		if (videoCodec.toLowerCase().contains("png") ||
				videoCodec.toLowerCase().contains("jpg") ||
				videoCodec.toLowerCase().contains("jpeg"))
		{
			isImage = true;
		}

		return isImage;
	}

	/**
	 * Converts audioFile with AudioCutter behind a horizontal progress dialog. The cancel button
	 * and back key both reach onCancel, which stops the converter and loads the unconverted file.
	 */
	private void startConversion()
	{

		if (progressDialog != null)
		{
			MediaUtils.dismissDialog(this, progressDialog);
			progressDialog = null;
		}

		audioConverter = AudioCutter.create(this, audioFile);
		progressDialog = new ProgressDialog(this,
				R.style.AudioConverterTheme_ProgressDialog);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(getString(R.string.converting));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialogInterface)
			{
				MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
				audioConverter.cancel();
				showLoadingDialog();
			}
		});
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP)
				{
					dialogInterface.cancel();
					return true;
				}
				return false;
			}
		});
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						dialogInterface.cancel();
					}
				});
		// Not cancelable by the system. Back is handled explicitly by the key listener above,
		// which calls cancel().
		progressDialog.setCancelable(false);

		try
		{
			if (!isFinishing() && !isDestroyed())
			{
				progressDialog.show();
			}
		} catch (WindowManager.BadTokenException unused)
		{
			MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
			showLoadingDialog();
			return;
		}

		AudioCutter.Listener listener = new AudioCutter.Listener()
		{
			public void onFailed()
			{
				showLoadingDialog();
			}

			// Percent goes straight into the dialog, whose default maximum is 100.
			public void onProgress(int percent)
			{
				progressDialog.setProgress(percent);
			}

			// Only the played and drawn file switches to the converted one. sourceFile keeps
			// pointing at the original, which remains the FFmpeg input for the cut.
			public void onFinished(File source, File converted)
			{
				MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
				decodeDirectly = true;
				audioFile = converted;
				showLoadingDialog();
			}
		};

		audioConverter.start(listener);
	}

	/**
	 * Every load path converges here. It starts the 100 ms timer, which runs until onDestroy
	 * removes it, replaces any dialog with a spinner, shows the waveform loading label and starts
	 * the system player first.
	 */
	private void showLoadingDialog()
	{
		if (isFinishing() || isDestroyed())
		{
			return;
		}

		mainHandler.postDelayed(timerRunnable, 100);

		MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
		progressDialog = new ProgressDialog(AudioCutterActivity.this, R.style.AudioConverterTheme_ProgressDialog);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.cut_progress_dialog_loading));
		progressDialog.setCancelable(false);

		try
		{
			if (!isFinishing() && !isDestroyed())
			{
				progressDialog.show();
			}
		} catch (WindowManager.BadTokenException unused)
		{
			MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);

			finish();
			return;
		}

		findViewById(R.id.txt_waveform_loading_file).setVisibility(View.VISIBLE);

		initMediaPlayer(true);
	}


	private void showErrorResource(Exception exception, int messageRes)
	{
		showResultDialog(exception, getResources().getText(messageRes));
	}

	/**
	 * Posted to the main looper so player and probe callbacks can call it from any thread. Every
	 * call in this class passes an error, so the failure title is shown. Any way of dismissing the
	 * dialog finishes the activity.
	 */
	private void showResultDialog(final Throwable error, final CharSequence message)
	{
		Runnable task = new Runnable()
		{
			public void run()
			{
				CharSequence alertTitle = (error != null)
						? getResources().getText(R.string.cut_alert_title_failure)
						: getResources().getText(R.string.cut_alert_title_success);

				AlertDialog.Builder builder = new AlertDialog.Builder(AudioCutterActivity.this)
						.setTitle(alertTitle)
						.setMessage(message)
						.setPositiveButton(R.string.cut_alert_ok_button, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogInterface, int which)
							{
								finish();
							}
						})
						.setCancelable(true)
						.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							public void onDismiss(DialogInterface dialogInterface)
							{
								finish();
							}
						});

				// Kept in a field so onPause and onDestroy can dismiss it.
				alertDialog = builder
						.create();

				if (!isFinishing() && !isDestroyed())
				{
					alertDialog.show();
				}
			}
		};

		mainHandler.post(task);
	}

	/**
	 * Negative offsets are clamped to 0 and tenths are truncated. For example, 3723456 ms gives
	 * "1:02:03.4" and 65432 ms gives "01:05.4".
	 */
	private String formatTime(long offsetMillis)
	{

		if (offsetMillis < 0)
		{
			offsetMillis = 0;
		}

		long totalSeconds = offsetMillis / 1000;
		long tenthsFraction = (offsetMillis % 1000) / 100;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		String timeString;

		if (hours > 0)
		{
			timeString = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		} else
		{
			timeString = String.format(Locale.US, "%02d:%02d", minutes, seconds);
		}

		return String.format(Locale.US, "%s.%1d", timeString, tenthsFraction);
	}

	/**
	 * Runs once, from onPrepared, with the player's duration.
	 */
	private void setupWaveform()
	{
		durationMs = (int) mediaPlayer.getDuration();

		// Clamps the requested range to the file. With a 60000 ms file and a request of 70000 to
		// 80000, end becomes 60000, start 70000 then exceeds it and becomes 0, giving the whole
		// file.
		if (initialEndMs < 0 || initialEndMs > durationMs)
		{
			initialEndMs = durationMs;
		}

		if (initialStartMs < 0 || initialStartMs > initialEndMs)
		{
			initialStartMs = 0;
		}

		// Duration is set before any pixel conversion, so maxPixel and the marker pixels are
		// computed against this file.
		waveformView.setDuration(durationMs);

		maxPixel = waveformView.getDurationPixels();
		startMs = initialStartMs;
		endMs = initialEndMs;
		// Seeking to the start makes the first play begin at the selection.
		mediaPlayer.seekTo(startMs);

		isRewinding = false;

		playTimeText.setText(String.format(Locale.US, "%s - %s",
				formatTime(startMs),
				formatTime(endMs - startMs)));

		// At this point initialStartMs and initialEndMs equal startMs and endMs, so the pixels
		// match the selection.
		updateMarkerPixels();

		startMarker.setVisibility(View.VISIBLE);
		endMarker.setVisibility(View.VISIBLE);

		updateDisplay();

		((TextView) findViewById(R.id.txt_waveform_loading_file)).setText(
				getString(R.string.waveform_load_file_msg));

		// Decodes the waveform and reports through the callback. On error only the label is
		// hidden, and playback still works.
		waveformView.loadFile(audioFile, decodeDirectly, new WaveformView.LoadCallback()
		{
			public void onLoaded(SoundFile soundFile, File file)
			{
				findViewById(R.id.txt_waveform_loading_file).setVisibility(View.INVISIBLE);
				updateDisplay();
			}

			public void onProgress(int percent)
			{
				if (percent > 0)
				{
					((TextView) findViewById(R.id.txt_waveform_loading_file)).setText(String.format(
							Locale.getDefault(),
							"%s (%d%%)",
							getString(R.string.waveform_load_file_msg),
							percent));
				}
			}

			public void onError(Exception exc)
			{
				findViewById(R.id.txt_waveform_loading_file).setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Sets the layout and wires every control. startMs and endMs are still 0 here, so the labels
	 * read "00:00.0" until the timer refreshes them.
	 */
	private void initViews()
	{

		setContentView(R.layout.activity_audio_cutter);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		((TextView) findViewById(R.id.title)).setText(getString(R.string.audio_cutter));

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Converts dp to pixels. At a density of 2.0 the offsets are 92 and 96 px and both margins
		// are 20 px.
		startMarkerOffset = (int) (46 * displayMetrics.density);
		endMarkerOffset = (int) (48 * displayMetrics.density);
		endMarkerBottomMargin = startMarkerTopMargin = (int) (10 * displayMetrics.density);

		startTimeText = findViewById(R.id.audcut_starttext);
		endTimeText = findViewById(R.id.audcut_endtext);
		playTimeText = findViewById(R.id.play_time);

		startTimeText.setText(formatTime(startMs));
		endTimeText.setText(formatTime(endMs));
		playTimeText.setText(String.format(Locale.US,
				"%s - %s",
				formatTime(0),
				formatTime(endMs - startMs)));

		waveformView = findViewById(R.id.waveform);
		waveformView.setListener(this);

		startMarker = findViewById(R.id.startmarker);
		endMarker = findViewById(R.id.endmarker);
		startMarker.setVisibility(View.INVISIBLE);
		endMarker.setVisibility(View.INVISIBLE);

		playIcon = findViewById(R.id.iv_play);
		findViewById(R.id.play).setOnClickListener(playClickListener);

		// Holding fast rewind or fast forward keeps isSeeking true, so the end-of-selection pause
		// does not fire mid-press. super.onTouch passes the event on to ClickTouchListener with
		// its click listener.
		findViewById(R.id.fast_rewind).setOnTouchListener(
				new ClickTouchListener(fastRewindListener)
				{
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent)
					{
						switch (motionEvent.getAction())
						{
							case MotionEvent.ACTION_DOWN:
							{
								isSeeking = true;
								isRewinding = false;
								break;
							}
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
							{
								isSeeking = false;
								break;
							}
						}

						return super.onTouch(view, motionEvent);
					}
				});

		findViewById(R.id.fast_fwd).setOnTouchListener(
				new ClickTouchListener(fastForwardListener)
				{
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent)
					{
						switch (motionEvent.getAction())
						{
							case MotionEvent.ACTION_DOWN:
							{
								isSeeking = true;
								isRewinding = false;
								break;
							}
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
							{
								isSeeking = false;
								break;
							}
						}

						return super.onTouch(view, motionEvent);
					}
				});

		findViewById(R.id.rewind_start).setOnClickListener(rewindStartListener);

		ContinuesSeekButton leftIncrementButton = findViewById(R.id.left_increment_seek);
		ContinuesSeekButton leftDecrementButton = findViewById(R.id.left_decrement_seek);
		ContinuesSeekButton rightIncrementButton = findViewById(R.id.right_increment_seek);
		ContinuesSeekButton rightDecrementButton = findViewById(R.id.right_decrement_seek);

		// One listener serves all four edge buttons and tells them apart by view id. onSeekStart
		// and onSeekEnd bracket isSeeking.
		ContinuesSeekButton.SeekListener seekListener = new ContinuesSeekButton.SeekListener()
		{
			@Override
			public void onSeekStart(int resId)
			{
				isSeeking = true;
				isRewinding = false;
			}

			@Override
			public void onSeekEnd(int resId)
			{
				isSeeking = false;
			}

			@Override
			public void onSeekStep(int resId)
			{
				// Steps are ignored until a player has prepared.
				if (mediaPlayer == null)
				{
					return;
				}

				isSeeking = true;
				isRewinding = false;

				// Each step moves the selected edge by 100 ms
				int newPos = 0;
				switch (resId)
				{
					// Start moves right and is capped at the end. For example, start 9950 with end
					// 10000 becomes 10000, and the pixel is capped at endPixel as well.
					case R.id.left_increment_seek:
					{
						startMs += 100;
						if (startMs > endMs)
						{
							startMs = endMs;
						}

						startTimeText.setText(formatTime(startMs));
						startPixel = waveformView.millisecsToPixels(startMs);
						if (startPixel > endPixel)
						{
							startPixel = endPixel;
						}
						newPos = startMs;
						break;
					}

					// Start moves left with a floor of 0.
					case R.id.left_decrement_seek:
					{
						startMs -= 100;
						if (startMs < 0)
						{
							startMs = 0;
						}

						startTimeText.setText(formatTime(startMs));
						startPixel = waveformView.millisecsToPixels(startMs);
						if (startPixel > endPixel)
						{
							startPixel = endPixel;
						}
						newPos = startMs;
						break;
					}

					// End moves right, capped at durationMs in milliseconds and at maxPixel in
					// pixels.
					case R.id.right_increment_seek:
					{
						endMs += 100;
						if (endMs > durationMs)
						{
							endMs = durationMs;
						}

						endTimeText.setText(formatTime(endMs));
						endPixel = waveformView.millisecsToPixels(endMs);
						if (endPixel > maxPixel)
						{
							endPixel = maxPixel;
						}
						newPos = endMs;
						break;
					}

					// End moves left but never below startMs, for example end 10050 with start
					// 10000 becomes 10000.
					case R.id.right_decrement_seek:
					{
						endMs -= 100;
						if (endMs < startMs)
						{
							endMs = startMs;
						}

						endTimeText.setText(formatTime(endMs));
						endPixel = waveformView.millisecsToPixels(endMs);
						if (endPixel < startPixel)
						{
							endPixel = startPixel;
						}
						newPos = endMs;
						break;
					}

					default:
					{
						return;
					}
				}

				// The player seeks to the edge just moved, so the user hears where it now lies.
				mediaPlayer.seekTo(newPos);
				updateDisplay();
			}
		};

		leftIncrementButton.setOnSeek(seekListener);
		leftDecrementButton.setOnSeek(seekListener);
		rightIncrementButton.setOnSeek(seekListener);
		rightDecrementButton.setOnSeek(seekListener);

		updatePlayButton();

		// Until setupWaveform sets maxPixel, clampPixel pins every pixel to 0.
		maxPixel = 0;

		// Markers start fully opaque, matching the visibility flags set to true.
		startMarker.setListener(this);
		startMarker.setImageAlpha(255);
		startMarker.setFocusable(true);
		startMarker.setFocusableInTouchMode(true);
		isStartMarkerVisible = true;

		endMarker.setListener(this);
		endMarker.setImageAlpha(255);
		endMarker.setFocusable(true);
		endMarker.setFocusableInTouchMode(true);
		isEndMarkerVisible = true;

		playIcon.requestFocus();
		updateDisplay();
	}

	/**
	 * playIcon is null before initViews, which matters because onPause calls pausePlayer even if
	 * loading never got that far.
	 */
	private void updatePlayButton()
	{

		if (playIcon == null)
		{
			return;
		}

		if (isPlaying)
		{
			// stop icon
			playIcon.setImageResource(R.drawable.ic_stop);
			playIcon.setContentDescription(getResources().getText(R.string.cut_stop));
		} else
		{
			// play icon
			playIcon.setImageResource(R.drawable.ic_play);
			playIcon.setContentDescription(getResources().getText(R.string.play));
		}
	}

	/**
	 * A true argument uses the platform player through AndroidMediaPlayer, and false uses
	 * IjkMediaPlayer. A failure of the platform player before it prepares falls back to the ijk
	 * player once.
	 */
	private void initMediaPlayer(boolean sysPlayer)
	{

		IMediaPlayer initPlayer = null;

		try
		{
			// Released and cleared first, because the fallback checks test mediaPlayer == null to
			// tell "not yet prepared".
			releasePlayer(mediaPlayer);
			mediaPlayer = null;

			if (sysPlayer)
			{
				initPlayer = new AndroidMediaPlayer();
			} else
			{
				IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();
				initPlayer = ijkPlayer;

				// For the ijk player, hardware MediaCodec and OpenSL ES are off, video is disabled
				// with "vn", and start-on-prepared is 0 so preparing does not start playback.
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 0L);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", "1");
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 8L);
			}

			initPlayer.setLooping(false);
			initPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Final copy of the player, so the listeners can refer to this instance even after
			// mediaPlayer changes.
			final IMediaPlayer initialPlayer = initPlayer;
			initPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener()
			{
				// At the end of the file the next play restarts from startMs and the cursor is
				// hidden.
				public synchronized void onCompletion(IMediaPlayer iMediaPlayer)
				{
					MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
					isRewinding = true;
					pausePlayer("onCompletion");
				}
			});

			initPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener()
			{
				public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra)
				{
					// Fall back to the ijk player when the system player fails before preparing
					if ((iMediaPlayer instanceof AndroidMediaPlayer)
							&& mediaPlayer == null)
					{
						releasePlayer(initialPlayer);
						initMediaPlayer(false);
						return true;
					}

					// Errors after preparation, or from the ijk player, release the player and
					// show an error dialog that ends the activity.
					releasePlayer(mediaPlayer);
					mediaPlayer = null;
					isPlaying = false;

					MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
					showErrorResource(new Exception(), R.string.cut_play_error);
					return true;
				}
			});

			initPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
			{
				// The listener removes itself. A second prepare is ignored if a player already
				// holds the slot, so setupWaveform runs only for the first prepared player.
				public void onPrepared(IMediaPlayer iMediaPlayer)
				{
					MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
					initialPlayer.setOnPreparedListener(null);

					if (mediaPlayer != null)
					{
						return;
					}

					mediaPlayer = iMediaPlayer;
					setupWaveform();
				}
			});

			// Plays audioFile, which is the converted file if a conversion finished.
			initPlayer.setDataSource(this, Uri.fromFile(audioFile));
			initPlayer.prepareAsync();

		} catch (final Throwable ignored)
		{
			// A synchronous failure of the platform player before preparation retries with the ijk
			// player. Any other failure ends with the read-error dialog.
			if (sysPlayer && mediaPlayer == null)
			{
				releasePlayer(initPlayer);
				initMediaPlayer(false);
			} else
			{
				releasePlayer(mediaPlayer);
				mediaPlayer = null;
				isPlaying = false;

				MediaUtils.dismissDialog(AudioCutterActivity.this, progressDialog);
				showResultDialog(new IOException(), getResources().getText(R.string.cut_read_error));
			}
		}
	}

	/**
	 * Clamps to the range 0 to maxPixel. With maxPixel 800, -5 gives 0 and 900 gives 800.
	 */
	private int clampPixel(int pixel)
	{
		if (pixel < 0)
		{
			return 0;
		}
		return (pixel > maxPixel) ? maxPixel : pixel;
	}

	private void updateMarkerPixels()
	{
		startPixel = waveformView.millisecsToPixels(initialStartMs);
		endPixel = waveformView.millisecsToPixels(initialEndMs);
	}

	/**
	 * Synchronized with play and pausePlayer. It moves the playback cursor, pauses at the
	 * selection end, pushes the selection to the waveform and lays out both markers.
	 */
	private synchronized void updateDisplay()
	{

		if (mediaPlayer != null)
		{
			int playbackMs = (int) mediaPlayer.getCurrentPosition();
			int playbackPixel = waveformView.millisecsToPixels(playbackMs);

			// While rewinding, the cursor is hidden by drawing it at -1.
			waveformView.setPlayback(isRewinding ? -1 : playbackPixel);

			// Pauses once the position reaches endMs, for example 30012 against an end of 30000,
			// unless the user is seeking.
			if (isPlaying && playbackMs >= endMs && !isSeeking)
			{
				pausePlayer("updateDisplay");
			}
		}

		waveformView.setSelection(startPixel, endPixel);
		waveformView.invalidate();

		startMarker.setContentDescription(getResources().getText(R.string.cut_start_marker) +
				" " + formatTime(startMs));
		endMarker.setContentDescription(getResources().getText(R.string.cut_end_marker) +
				" " + formatTime(endMs));

		// A start marker pushed wholly past the left edge (startX plus its width below 0) is
		// hidden with alpha 0 and pinned at x 0. Showing it again is posted to the handler.
		int startX = startPixel - startMarkerOffset;

		if (startX + startMarker.getWidth() >= 0)
		{
			if (!isStartMarkerVisible)
			{
				mainHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						isStartMarkerVisible = true;
						startMarker.setImageAlpha(255);
					}
				}, 0);
			}
		} else
		{
			if (isStartMarkerVisible)
			{
				startMarker.setImageAlpha(0);
				isStartMarkerVisible = false;
			}
			startX = 0;
		}

		// The end marker's right side is aligned to endPixel, shifted right by endMarkerOffset.
		int endX = endPixel - endMarker.getWidth() + endMarkerOffset;

		if (endX + endMarker.getWidth() >= 0)
		{
			if (!isEndMarkerVisible)
			{
				mainHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						isEndMarkerVisible = true;
						endMarker.setImageAlpha(255);
					}
				}, 0);
			}
		} else
		{
			if (isEndMarkerVisible)
			{
				endMarker.setImageAlpha(0);
				isEndMarkerVisible = false;
			}
			endX = 0;
		}

		RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The left and top margins place the marker inside the RelativeLayout, and new params are
		// set on every call.
		startParams.setMargins(startX, startMarkerTopMargin,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE);
		startMarker.setLayoutParams(startParams);

		RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The end marker sits at the bottom of the waveform. For example, a height of 400 minus a
		// 60 px marker and a 20 px margin gives a top of 320.
		endParams.setMargins(endX,
				waveformView.getMeasuredHeight() - endMarker.getHeight() - endMarkerBottomMargin,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE);
		endMarker.setLayoutParams(endParams);
	}

	/**
	 * With ARG_SHOW_CUT_MODE (true by default) the save dialog opens in re-encode mode. Otherwise
	 * the range is returned to the caller without writing anything.
	 */
	private void showCutMode()
	{
		if (getIntent().getBooleanExtra("ARG_SHOW_CUT_MODE", true))
		{
			if (outputOptions == null)
			{
				outputOptions = new OutputOptions();
			}
			startSaveProcess(true);
		} else
		{
			Intent intent = buildResultIntent();
			// EXTRA_IS_SAVED_TO_FILE false tells the caller that no file was written.
			intent.putExtra("EXTRA_IS_SAVED_TO_FILE", false);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * caller is only used in the log line.
	 */
	private synchronized void pausePlayer(String caller)
	{
		Logger.log("AudioCutter", "pausePlayer from: " + caller);

		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
		}

		// Hides the cursor when the pause comes with a rewind to the start.
		if (waveformView != null && isRewinding)
		{
			waveformView.setPlayback(-1);
		}

		isPlaying = false;
		updatePlayButton();
	}

	/**
	 * Toggles playback; a seekMs of -2 resumes from the current position.
	 */
	private synchronized void play(int seekMs)
	{
		boolean hasPlayer = mediaPlayer != null;

		// A call while playing always pauses, whatever seekMs is.
		if (isPlaying)
		{
			pausePlayer("onPlay");
			return;
		}

		if (!hasPlayer)
		{
			return;
		}

		try
		{
			// Seeks outside the selection are ignored. With a range of 10000 to 20000, a request
			// for 25000 neither seeks nor starts.
			if (seekMs != -2 && (seekMs < startMs || seekMs > endMs))
			{
				return;
			}
			if (seekMs != -2)
			{
				mediaPlayer.seekTo(seekMs);
			}
			mediaPlayer.start();
			isPlaying = true;
			isRewinding = false;
			updateDisplay();
			updatePlayButton();
		} catch (Exception exc)
		{
			showErrorResource(exc, R.string.cut_play_error);
		}
	}

	/**
	 * Null is ignored, and errors while stopping or releasing are swallowed so teardown continues.
	 */
	private void releasePlayer(IMediaPlayer player)
	{
		if (player != null)
		{
			try
			{
				if (player.isPlaying())
				{
					player.stop();
				}
				player.release();
			} catch (final Throwable ignored)
			{
			}
		}
	}

	/**
	 * Code 6 comes from onStorageReady: a grant loads the input and a refusal finishes. Code 5
	 * comes from saveAudio: a grant does nothing until done is pressed again, and a refusal only
	 * shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				loadInputUri();
			} else
			{
				MediaUtils.showToastResource(getApplicationContext(),
						R.string.permission_storage_not_granted, true);
				finish();
			}
		} else if (requestCode == 5)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				return;
			}
			MediaUtils.showToastResource(getApplicationContext(),
					R.string.permission_storage_not_granted, true);
		}
	}

	/**
	 * When isExternalLaunch is true, up navigation goes to MainActivity. CLEAR_TOP reuses an
	 * existing instance of the target instead of stacking a new one.
	 */
	@Override
	public Intent getParentActivityIntent()
	{
		Intent intent;
		if (isExternalLaunch())
		{
			intent = new Intent(this, MainActivity.class);
		} else
		{
			intent = super.getParentActivityIntent();
		}

		if (intent != null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		return intent;
	}

	@Override
	public void onBackPressed()
	{
		// An untouched selection, or a screen that only returns a range, leaves at once or after
		// an interstitial. Otherwise the user must confirm quitting without saving.
		if (isSelectionUnchanged() || !writeToFile)
		{
			FullScreenAdCallback finishCallback = new FullScreenAdCallback()
			{
				@Override
				public void onFinished(int result)
				{
					finish();
				}
			};

			// super.onBackPressed runs only when no interstitial is shown. When one is shown, its
			// callback finishes the activity.
			if (isExternalLaunch() || !isInterstitialReady() ||
					!showInterstitial(finishCallback))
			{
				super.onBackPressed();
			}
		} else
		{
			if (isFinishing())
			{
				return;
			}

			new AlertDialog.Builder(this)
					.setMessage(R.string.exit_without_saving_msg)
					.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							FullScreenAdCallback finishCallback = new FullScreenAdCallback()
							{
								@Override
								public void onFinished(int result)
								{
									finish();
								}
							};

							// When no interstitial is shown, the callback is dismissed directly.
							if (isExternalLaunch() || !isInterstitialReady() ||
									!showInterstitial(finishCallback))
							{
								finishCallback.dismiss();
							}
						}

					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{

								}
							})
					.setCancelable(true)
					.create()
					.show();
		}
	}

	/**
	 * After setupWaveform, the initial values equal the clamped starting selection, so any marker
	 * move makes this false.
	 */
	private boolean isSelectionUnchanged()
	{
		return (initialStartMs == startMs) && (initialEndMs == endMs);
	}

	/**
	 * Pauses playback first, then rejects an empty range, for example start and end both at 5000.
	 */
	private void saveAudio()
	{
		if (isPlaying)
		{
			pausePlayer("onSave");
		}

		if (endMs - startMs <= 0)
		{
			MediaUtils.showToast(getApplicationContext(),
					getString(R.string.invalid_audio_cutter_audio_length), true);
			return;
		}

		// Requests permission with code 5 and stops. The user must press done again after
		// granting.
		if (!PermissionsRequestActivity.hasStoragePermissions(this))
		{
			PermissionsRequestActivity.requestStoragePermissions(this,
					new String[]{
							getString(R.string.permission_storage_need_save_file),
							getString(R.string.permission_storage_need_save_file_settings)
					}, 5);
			return;
		}

		if (!writeToFile)
		{
			Intent intent = buildResultIntent();
			intent.putExtra("EXTRA_IS_SAVED_TO_FILE", false);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		}

		// Falls back to the default output directory when the chosen directory cannot be resolved
		// or written.
		if (saveDirPath != null)
		{
			File customDir = FileUtils.resolveDirectory(saveDirPath);
			if (!(customDir != null && FileUtils.isWritable(new File(saveDirPath))))
			{
				saveDirPath = MyApp.getOutputDir(4).getPath();
			}
		}

		showCutMode();
	}

	/**
	 * Copies every launch extra and adds the selection. For example, 12000 to 47000 adds a
	 * duration of 35000.
	 */
	private Intent buildResultIntent()
	{
		final Intent resultIntent = new Intent();

		if (getIntent().getExtras() != null)
		{
			resultIntent.putExtras(getIntent().getExtras());
		}

		resultIntent.putExtra("EXTRA_START_POS", startMs);
		resultIntent.putExtra("EXTRA_END_POS", endMs);
		resultIntent.putExtra("EXTRA_DURATION", endMs - startMs);

		return resultIntent;

	}

	/**
	 * The handler receives the save dialog's reply on the main looper and acts only on what -1.
	 * With needsReencode false the audio stream is copied; with true the bundle's codec, bitrate,
	 * sample rate, channels, volume and fades are applied.
	 */
	private void startSaveProcess(final boolean needsReencode)
	{
		final Handler handler = new Handler(Looper.getMainLooper())
		{
			public void handleMessage(Message message)
			{
				if (message.what != -1)
				{
					return;
				}

				if (outputOptions == null)
				{
					outputOptions = new OutputOptions();
				}

				Bundle bundle = message.getData();
				outputOptions.formatName = bundle.getString("format_name");
				outputOptions.fileName = bundle.getString("name");
				outputOptions.tag = (Tag) bundle.getSerializable("tag");

				if (needsReencode)
				{
					outputOptions.codec = bundle.getString("codec");
					outputOptions.bitrate = bundle.getString("bitrate");

					if (bundle.containsKey("sample"))
					{
						outputOptions.sampleRate = bundle.getString("sample");
					} else
					{
						outputOptions.sampleRate = "";
					}

					if (bundle.containsKey("channel"))
					{
						outputOptions.channelLayout = bundle.getParcelable("channel");
					} else
					{
						outputOptions.channelLayout = null;
					}
				}

				// The chosen format's codec supplies the extension passed to
				// MediaUtils.createUniqueFile. The file lands in saveDirPath or the default output
				// directory.
				Codec codec = CodecRegistry.findCodecByName(outputOptions.formatName);
				File outputFile = MediaUtils.createUniqueFile(saveDirPath != null ? new File(saveDirPath)
						: MyApp.getOutputDir(4), outputOptions.fileName, codec.getFormat(), 0);

				// -ss before -i seeks in the input, starting the cut at startMs formatted as
				// HH:mm:ss.SSS.
				FfmpegCommand.Builder commandBuilder = new FfmpegCommand.Builder()
						.addOption("-ss", MediaUtils.formatDateLocal(Locale.US,
								"HH:mm:ss.SSS",
								startMs))
						.addOption("-i", sourceFile.getAbsolutePath())
						.addFlag("-vn");

				if (!needsReencode)
				{
					commandBuilder.addOption("-c", "copy");
				} else
				{
					// Builds a filter chain. With volume 3, fade in 2, fade out 4 and a 10000 to
					// 40000 ms range it gives
					// "[0:a]volume=3dB[a_volume];[a_volume]afade=t=out:st=26:d=4,afade=t=in:ss=0:d=2[a_afade]".
					StringBuilder filterBuilder = new StringBuilder();
					String audioStream = "[0:a]";

					int volumeDb = bundle.getInt("volume");
					// A volume of 0 dB adds no volume filter.
					if (volumeDb != 0)
					{
						filterBuilder.append(audioStream);
						filterBuilder.append("volume=");
						filterBuilder.append(volumeDb);
						filterBuilder.append("dB");
						filterBuilder.append("[a_volume]");
						filterBuilder.append(";");
						audioStream = "[a_volume]";
					}

					int fadeInSec = bundle.getInt("fade_in");
					int fadeOutSec = bundle.getInt("fade_out");

					if (fadeInSec > 0 || fadeOutSec > 0)
					{
						filterBuilder.append(audioStream);

						if (fadeOutSec > 0)
						{
							// The fade-out starts fadeOutSec before the end, rounded to whole
							// seconds. A 12700 ms selection with a 3 s fade gives 9.7 + 0.5,
							// truncated to 10.
							double durationSeconds = (endMs - startMs) / 1000.0;
							filterBuilder.append("afade=t=out:st=");
							filterBuilder.append((int) (durationSeconds - fadeOutSec + 0.5));
							filterBuilder.append(":d=");
							filterBuilder.append(fadeOutSec);
						}

						if (fadeInSec > 0)
						{
							if (fadeOutSec > 0)
							{
								filterBuilder.append(",");
							}
							// -ss before -i makes the cut start at 0, so the fade-in starts at
							// its first sample.
							filterBuilder.append("afade=t=in:ss=");
							filterBuilder.append(0);
							filterBuilder.append(":d=");
							filterBuilder.append(fadeInSec);
						}

						// The fade output is labelled so the -map below can select it.
						filterBuilder.append("[a_afade]");
						filterBuilder.append(";");
						audioStream = "[a_afade]";
					}

					if (filterBuilder.length() > 0)
					{
						// drop the trailing separator
						filterBuilder.deleteCharAt(filterBuilder.length() - 1);
						commandBuilder.addOption("-filter_complex", filterBuilder.toString());
						// Maps the last label in the chain, so the filtered stream is the one
						// encoded.
						commandBuilder.addOption("-map", audioStream);
					}

					commandBuilder.addOption("-acodec", outputOptions.codec);
					// Bitrate options depend on the codec and on the bundle's bitrate_mode.
					addBitrateOptions(commandBuilder, codec, outputOptions.bitrate, bundle.getString("bitrate_mode"));

					if (!TextUtils.isEmpty(outputOptions.sampleRate))
					{
						commandBuilder.addOption("-ar", outputOptions.sampleRate);
					}

					if (outputOptions.channelLayout != null)
					{
						addChannelOptions(commandBuilder, outputOptions.channelLayout);
					}
				}

				// -t sets the output length in seconds. A 35000 ms selection gives "35.0".
				double durationSec = (endMs - startMs) / 1000.0;
				commandBuilder.addOption("-t", "" + durationSec);

				// A null artist is passed on as an empty string.
				String artist = TextUtils.isEmpty(outputOptions.tag.artist)
						? "" : outputOptions.tag.artist;

				// Adds the tag metadata, allows experimental encoders with -strict, overwrites an
				// existing file with -y and ends with the output path.
				commandBuilder.withMetadata(
						outputOptions.tag.title,
						artist,
						outputOptions.tag.album,
						outputOptions.tag.genre
				).addOption("-strict", "experimental")
						.addFlag("-y")
						.addArg(outputFile.getAbsolutePath());

				// Queues a single job with its output path and its length in milliseconds.
				ProcessingActivity.ProcessListBuilder processListBuilder = ProcessingActivity.ProcessListBuilder.create()
						.add(commandBuilder.build(), outputFile.getAbsolutePath(),
								endMs - startMs, 4);

				final Intent processIntent = ProcessingActivity.createIntentFromBuilder(
						AudioCutterActivity.this, MainActivity.class, processListBuilder);

				// Starts processing and closes this screen, unless the activity is already
				// finishing.
				FullScreenAdCallback onContinue = new FullScreenAdCallback()
				{
					@Override
					public void onFinished(int result)
					{
						if (!isFinishing())
						{
							startActivity(processIntent);
							finish();
						}
					}
				};

				if (!isInterstitialReady() || !showInterstitial(onContinue))
				{
					onContinue.dismiss();
				}
			}
		};

		Message saveMessage = handler.obtainMessage();
		// obj carries displayName while no file name has been chosen, and outputOptions after
		// that. The dialog's reply must use what -1 and a data bundle for handleMessage to act on
		// it.
		saveMessage.obj = TextUtils.isEmpty(outputOptions.fileName) ? displayName : outputOptions;

		CutAudioSaveDialog.show(
				this,
				audioFile.getAbsolutePath(),
				startMs,
				endMs,
				outputOptions.tag,
				audioFormat,
				needsReencode,
				saveMessage
		);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// Up follows the same rules as back, but leaves through the parent intent when one exists.
		if (menuItem.getItemId() == android.R.id.home)
		{
			if (isSelectionUnchanged() || !writeToFile)
			{
				FullScreenAdCallback finishCallback = new FullScreenAdCallback()
				{
					@Override
					public void onFinished(int result)
					{
						Intent parentIntent = getParentActivityIntent();
						if (parentIntent != null)
						{
							startActivity(parentIntent);
						}
						finish();
					}
				};

				// The interstitial is skipped for an external launch that has no parent screen.
				boolean skipAd = isExternalLaunch() &&
						getParentActivityIntent() == null;
				if (skipAd || !isInterstitialReady() ||
						!showInterstitial(finishCallback))
				{
					finishCallback.dismiss();
				}
				return true;
			}

			if (isFinishing())
			{
				return true;
			}

			new AlertDialog.Builder(this)
					.setMessage(R.string.exit_without_saving_msg)
					.setPositiveButton(R.string.quit,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									FullScreenAdCallback finishCallback = new FullScreenAdCallback()
									{
										@Override
										public void onFinished(int result)
										{
											Intent parentIntent = getParentActivityIntent();
											if (parentIntent != null)
											{
												startActivity(parentIntent);
											}
											finish();
										}
									};

									boolean skipAd = isExternalLaunch() &&
											getParentActivityIntent() == null;
									if (skipAd || !isInterstitialReady() ||
											!showInterstitial(finishCallback))
									{
										finishCallback.dismiss();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{

								}
							})
					.setCancelable(true)
					.create()
					.show();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.audio_cutter_menu, menu);
		// The done item uses an action view, so the click is wired to that view and starts
		// saveAudio.
		menu.findItem(R.id.action_done).getActionView().setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						saveAudio();
					}
				});
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Teardown runs in this order: dialogs, the timer, the player, then background work, so no
		// callback touches a released player. Dialogs are dismissed directly: MediaUtils.dismissDialog
		// leaves a destroyed activity's dialogs alone.
		if (alertDialog != null)
		{
			alertDialog.dismiss();
		}

		mainHandler.removeCallbacks(timerRunnable);
		releasePlayer(mediaPlayer);

		if (waveformView != null)
		{
			waveformView.cancel();
		}

		if (audioConverter != null)
		{
			audioConverter.cancel();
		}

		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Playback stops whenever the activity leaves the foreground.
		pausePlayer("onSave");

		if (alertDialog != null)
		{
			MediaUtils.dismissDialog(this, alertDialog);
			alertDialog = null;
		}
	}

	/**
	 * Records the finger position and both selection pixels as the drag origin.
	 */
	@Override
	public void onMarkerTouchStart(MarkerView marker, float touchX)
	{
		isRewinding = false;
		isSeeking = true;
		this.touchX = touchX;
		startPixelAtDragStart = startPixel;
		endPixelAtDragStart = endPixel;
	}

	/**
	 * Waveform redraws refresh the display, except while a marker is moved by key and playback is
	 * paused.
	 */
	@Override
	public void onDrawn()
	{
		if (!isMarkerDragging || isPlaying)
		{
			updateDisplay();
		}
	}

	@Override
	public void onMarkerDrag(MarkerView marker, float trackX)
	{
		isRewinding = false;
		// The delta is measured from the touch start. For example, a start pixel of 100 at drag
		// start, with the finger moving from 50 to 80, gives 130.
		float delta = trackX - touchX;
		draggingMarker = marker;
		isSeeking = true;

		if (marker == startMarker)
		{
			// The start marker stays between 0 and the end pixel, and the end marker stays between
			// the start pixel and maxPixel.
			startPixel = clampPixel((int) (startPixelAtDragStart + delta));
			if (startPixel > endPixel)
			{
				startPixel = endPixel;
			}
		} else
		{
			endPixel = clampPixel((int) (endPixelAtDragStart + delta));
			if (endPixel < startPixel)
			{
				endPixel = startPixel;
			}
		}

		// Both edges are recomputed from pixels, and the player seeks to the edge being dragged.
		startMs = waveformView.pixelsToMillisecs(startPixel);
		endMs = waveformView.pixelsToMillisecs(endPixel);

		if (mediaPlayer != null)
		{
			if (draggingMarker == endMarker)
			{
				mediaPlayer.seekTo(endMs);
			} else
			{
				mediaPlayer.seekTo(startMs);
			}
		}

		updateDisplay();
	}

	@Override
	public void onMarkerLeft(MarkerView marker, int delta)
	{
		isMarkerDragging = true;

		// The start marker shifts the whole selection left by the distance the start actually
		// moved. For example, start 10 with a delta of 25 stops at 0, and the end moves back only
		// 10.
		if (marker == startMarker)
		{
			int oldStart = startPixel;
			startPixel = clampPixel(oldStart - delta);
			endPixel = clampPixel(endPixel - (oldStart - startPixel));
		}

		if (marker == endMarker)
		{
			// When the range has collapsed, moving the end marker left carries the start with it;
			// otherwise the selection only shrinks.
			if (endPixel == startPixel)
			{
				startPixel = clampPixel(startPixel - delta);
				endPixel = startPixel;
			} else
			{
				endPixel = clampPixel(endPixel - delta);
			}
		}

		startMs = waveformView.pixelsToMillisecs(startPixel);
		endMs = waveformView.pixelsToMillisecs(endPixel);
		updateDisplay();
	}

	@Override
	public void onMarkerRight(MarkerView marker, int delta)
	{
		isMarkerDragging = true;

		// The start marker shifts both edges right, each capped at maxPixel. For example, with
		// maxPixel 800, start 700 and end 790 with a delta of 20 become 720 and 800.
		if (marker == startMarker)
		{
			int oldStart = startPixel;
			startPixel += delta;
			if (startPixel > maxPixel)
			{
				startPixel = maxPixel;
			}
			endPixel += startPixel - oldStart;
			if (endPixel > maxPixel)
			{
				endPixel = maxPixel;
			}
		}

		if (marker == endMarker)
		{
			// The end marker widens the selection to the right, up to maxPixel.
			endPixel += delta;
			if (endPixel > maxPixel)
			{
				endPixel = maxPixel;
			}
		}

		startMs = waveformView.pixelsToMillisecs(startPixel);
		endMs = waveformView.pixelsToMillisecs(endPixel);
		updateDisplay();
	}

	@Override
	public void onMarkerKeyUp()
	{
		isMarkerDragging = false;
		updateDisplay();
	}

	@Override
	public void onMarkerDraw()
	{
	}

	@Override
	public void onMarkerEnter(MarkerView marker)
	{
	}

	/**
	 * Ends a touch drag. The timer stops recomputing milliseconds from pixels, and the
	 * end-of-selection pause is active again.
	 */
	@Override
	public void onMarkerReleased(MarkerView marker)
	{
		draggingMarker = null;
		isSeeking = false;
	}

	/**
	 * Both branches seek to the selection start. When not playing, it also marks a rewind, so the
	 * cursor hides and the next play starts at startMs.
	 */
	private View.OnClickListener rewindStartListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			boolean hasPlayer = mediaPlayer != null;

			// hasPlayer only means a player exists. isPlaying tells whether it is running.
			if (hasPlayer && isPlaying)
			{
				mediaPlayer.seekTo(startMs);
			} else
			{
				if (hasPlayer)
				{
					mediaPlayer.seekTo(startMs);
				}
				isRewinding = true;
				pausePlayer("mRewindStart");
			}
		}
	};

	/**
	 * Steps back 1 s, never before startMs; for example, position 10500 with start 10000 goes to
	 * 10000. Before the player exists, it focuses the start marker instead.
	 */
	private View.OnClickListener fastRewindListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			boolean hasPlayer = mediaPlayer != null;

			if (hasPlayer)
			{
				int newPos = (int) (mediaPlayer.getCurrentPosition() - 1000);
				if (newPos < startMs)
				{
					newPos = startMs;
				}
				mediaPlayer.seekTo(newPos);
			} else
			{
				startMarker.requestFocus();
				onMarkerFocus(startMarker);
			}
		}
	};

	/**
	 * Steps forward 1 s, never past endMs. Before the player exists, it focuses the end marker
	 * instead.
	 */
	private View.OnClickListener fastForwardListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			boolean hasPlayer = mediaPlayer != null;

			if (hasPlayer)
			{
				int newPos = (int) (mediaPlayer.getCurrentPosition() + 1000);
				if (newPos > endMs)
				{
					newPos = endMs;
				}
				mediaPlayer.seekTo(newPos);
			} else
			{
				endMarker.requestFocus();
				onMarkerFocus(endMarker);
			}
		}
	};

	private View.OnClickListener playClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// After a rewind, play starts from startMs, which passes play's range check. Otherwise
			// -2 resumes at the current position.
			play(isRewinding ? startMs : -2);
		}
	};

	/**
	 * Marks seeking and records where and when the touch began, for tap detection in onTouchEnd.
	 */
	@Override
	public void onTouchStart(float touchX)
	{
		isSeeking = true;
		this.touchX = touchX;
		lastTouchTime = System.currentTimeMillis();
	}

	@Override
	public void onTouchMove(float x)
	{
		isSeeking = true;

		// Scrubbing stays inside the selection. With a range of 10000 to 20000, a touch at 25000
		// ms seeks to 20000.
		int seekMs = waveformView.pixelsToMillisecs((int) x);
		if (seekMs < startMs)
		{
			seekMs = startMs;
		}
		if (seekMs > endMs)
		{
			seekMs = endMs;
		}

		isRewinding = false;

		if (mediaPlayer != null)
		{
			mediaPlayer.seekTo(seekMs);
		}

		updateDisplay();
	}

	@Override
	public void onTouchEnd()
	{
		isSeeking = false;

		// A short tap seeks inside the selection or toggles playback
		if (System.currentTimeMillis() - lastTouchTime < 300)
		{
			if (isPlaying)
			{
				// Uses the x recorded at touch start, so a tap of under 300 ms seeks where the
				// finger first landed.
				int seekMs = waveformView.pixelsToMillisecs((int) touchX);
				if (seekMs >= startMs && seekMs < endMs)
				{
					mediaPlayer.seekTo(seekMs);
				} else
				{
					pausePlayer("waveformTouchEnd");
				}
			} else
			{
				// When paused, play ignores taps outside the selection.
				play(waveformView.pixelsToMillisecs((int) touchX));
			}
		}
	}

	@Override
	public void onMarkerFocus(MarkerView marker)
	{
		isMarkerDragging = false;

		// Redraws 100 ms after a marker gains focus.
		mainHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				updateDisplay();
			}
		}, 100);
	}

	@Override
	protected void showBanner(BannerAdContainer container)
	{
		super.showBanner(container);

		// After the base class shows the banner, the waveform line heights are reset and the
		// display redrawn 100 ms later.
		mainHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (waveformView != null)
				{
					waveformView.resetLineHeights();
				}
				updateDisplay();
			}
		}, 100);
	}

	/**
	 * Refreshes the selection and playback time labels every 100 ms.
	 */
	private Runnable timerRunnable = new Runnable()
	{
		public void run()
		{
			// During a touch drag, the milliseconds are recomputed from the marker pixels.
			if (draggingMarker != null)
			{
				startMs = waveformView.pixelsToMillisecs(startPixel);
				endMs = waveformView.pixelsToMillisecs(endPixel);
			}

			int displayMs = startMs;

			if (mediaPlayer != null)
			{
				displayMs = (int) mediaPlayer.getCurrentPosition();

				// At or past the end, the label shows endMs, for example 20000 for a position of
				// 20080. It pauses with a rewind unless the user is seeking, in which case the
				// player is held at the end. A position before startMs is shown as startMs.
				if (displayMs >= endMs)
				{
					displayMs = endMs;

					if (!isSeeking)
					{
						isRewinding = true;
						pausePlayer("mTimerRunnable");
					} else
					{
						mediaPlayer.seekTo(displayMs);
					}
				} else if (displayMs < startMs)
				{
					displayMs = startMs;
				}
			}

			startTimeText.setText(formatTime(startMs));
			endTimeText.setText(formatTime(endMs));

			playTimeText.setText(String.format(Locale.US, "%s - %s",
					formatTime(displayMs),
					formatTime(endMs - startMs)));

			// Reschedules itself every time. Only removeCallbacks in onDestroy stops it.
			mainHandler.postDelayed(this, 100);
		}
	};


	/**
	 * The channel count of a channel choice, as the save dialog and the converter give it.
	 */
	static void addChannelOptions(FfmpegCommand.Builder commandBuilder, ChannelLayout channelLayout)
	{
		commandBuilder.addOption("-ac", "" + channelLayout.getChannels());
		// A layout mask is added only above stereo, for example for 6 channels. Mono and stereo
		// get only -ac.
		if (channelLayout.getChannels() > ChannelLayout.STEREO.getChannels())
		{
			commandBuilder.addOption("-channel_layout", "" + channelLayout.getMask());
		}
	}

	/**
	 * The bitrate options of a bitrate choice ("vbr", "abr" or else constant), as the save dialog,
	 * the converter and the merge screen give it.
	 */
	static void addBitrateOptions(FfmpegCommand.Builder commandBuilder, Codec codec, String bitrate, String bitrateMode)
	{
		boolean isVbr = TextUtils.equals(bitrateMode, "vbr");
		boolean isAbr = TextUtils.equals(bitrateMode, "abr");

		if (codec instanceof OpusCodec)
		{
			// Opus always gets a constant -b:a value and selects the mode through -vbr: "on" for
			// vbr, "constrained" for abr and "off" otherwise.
			commandBuilder.addOption("-b:a", bitrate + "k");
			commandBuilder.addOption("-vbr",
					isVbr ? "on" : (isAbr ? "constrained" : "off"));
		} else if (isVbr)
		{
			// The bitrate string is parsed as a float and truncated, then snapped to the codec's
			// nearest VBR rate. For example, "192.0" becomes 192 before the lookup.
			CodecInfo codecInfo = (CodecInfo) codec;
			int nearestRate = codecInfo.getNearestRate((int) Float.parseFloat(bitrate));
			commandBuilder.addOption(
					codecInfo.getVbrOption(),
					"" + nearestRate
			);
		} else if (isAbr)
		{
			// ABR options exist only for MP3 and Vorbis, so any other codec in abr mode gets no
			// bitrate option.
			if (codec instanceof Mp3Codec)
			{
				commandBuilder.addOption("-b:a", bitrate + "k");
				commandBuilder.addOption("-abr", "1");
			} else if (codec instanceof VorbisCodec)
			{
				commandBuilder.addOption("-b:a", bitrate + "k");
			}
		} else
		{
			// Constant bitrate in kbit/s, so "128" becomes "128k".
			commandBuilder.addOption("-b:a", bitrate + "k");
		}
	}
}
