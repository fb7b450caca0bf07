/*
 * Builds a short audio preview of a clip with a volume change and a tempo change, then plays it in
 * a dialog. Once the activity exists, the dialog picks a fixed output file and runs an ffmpeg
 * command on a background thread. The exit code comes back through a main-thread handler that
 * either prepares a MediaPlayer or shows an error. A playState field moves from none through
 * loading, loaded and playing to finished or error; the player callbacks and a repeating 200 ms
 * progress task check it. Any dismissal sets the shared dismissed flag, which tells late callbacks
 * to stop, and also stops the shell process, releases the player and deletes the preview file.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import app.media.FileUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.media.MathUtils;
import app.media.MediaUtils;
import app.media2.FfmpegCommand;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import base.BaseActivity;

import log.Logger;

import private_.ShellListener;
import private_.VideoThumbnails;

public class TranscodePreviewDialog extends DialogFragment {
    @BindView(R.id.play_container)
    LinearLayout mPlayContainer;
    @BindView(R.id.play_seek)
    SeekBar mPlaySeek;
    @BindView(R.id.play_time)
    TextView mPlayTime;
    @BindView(R.id.pb_loading)
    ProgressBar mProgressBar;

    /**
     * States that playState moves through; isPlayerReady treats error, none and loading as not
     * playable.
     */
    private static final int PLAY_STATE_ERROR = -1;
    private static final int PLAY_STATE_NONE = 0;
    private static final int PLAY_STATE_LOADING = 1;
    private static final int PLAY_STATE_LOADED = 2;
    private static final int PLAY_STATE_PLAYING = 3;
    private static final int PLAY_STATE_PAUSED = 4;
    private static final int PLAY_STATE_FINISHED = 5;

    private Handler handler;
    private Runnable progressUpdater;

    /**
     * Codes for Message.what, posted from the transcode callback to messageHandler.
     */
    private static final int UI_ERROR_TRANSCODE = 1;
    private static final int UI_PREPARE_PLAYER = 0;

    private int playState = PLAY_STATE_NONE;

    private File previewFile;
    private Bundle arguments;
    private MediaPlayer mediaPlayer;
    private Thread transcodeThread;
    /**
     * Set before the dialog goes away, either through dismissAllowingStateLoss or onDismiss, so
     * that transcode results, messages and player errors that arrive later are dropped.
     */
    private boolean dismissed;
    /**
     * Set from the background thread when the shell command starts, and read by onDismiss to stop
     * a command that is still running.
     */
    private Process process;

    /**
     * "speed" is a percentage (150 means 1.5x) and "amplify" is a gain in dB; a preview already
     * shown under the same tag is removed first, because each one writes to the same file.
     */
    public static void showPreview(BaseActivity baseActivity, String path, int tempo, int volume, long start, long end) {
        TranscodePreviewDialog previewDialog = new TranscodePreviewDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putInt("speed", tempo);
        bundle.putInt("amplify", volume);
        bundle.putLong("start_time", start);
        bundle.putLong("end_time", end);
        previewDialog.setArguments(bundle);
        FragmentManager manager = baseActivity.getSupportFragmentManager();
        removeExistingFragment(manager, "TranscodePreviewDialog");
        previewDialog.show(manager, "TranscodePreviewDialog");
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener; the state check means a burst of errors shows only one toast.
     */
    private MediaPlayer.OnErrorListener errorListener = (mediaPlayer, what, extra) -> {
        if (playState != PLAY_STATE_ERROR) {
            if (!dismissed) {
                playState = PLAY_STATE_ERROR;
                if (getActivity() != null) {
                    MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_play_preview, true);
                }
                dismissAllowingStateLoss();
            }
        }
        return true;
    };

    /**
     * Acts only while the state is LOADING, so a second prepared callback cannot restart playback.
     */
    private MediaPlayer.OnPreparedListener preparedListener = mediaPlayer -> {
        if (playState != PLAY_STATE_LOADING) {
            return;
        }
        playState = PLAY_STATE_LOADED;
        mPlaySeek.setMax(mediaPlayer.getDuration());
        mProgressBar.setVisibility(View.INVISIBLE);
        mPlayContainer.setVisibility(View.VISIBLE);
        startPlayback();
    };

    private MediaPlayer.OnCompletionListener completionListener = mediaPlayer -> {
        playState = PLAY_STATE_FINISHED;
        handler.removeCallbacks(progressUpdater);
        dismissAllowingStateLoss();
    };

    // Receives the result of the background transcode on the main thread.
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (dismissed) {
                return;
            }
            switch (message.what) {
                case UI_PREPARE_PLAYER:
                    preparePlayer();
                    break;
                case UI_ERROR_TRANSCODE:
                    if (getActivity() != null) {
                        MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_create_preview, true);
                    }
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    /**
     * Prepares synchronously on the main thread; any of the three failures leaves the state at
     * ERROR, shows a toast and closes the dialog.
     */
    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(previewFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            // Set before prepare, because the prepared listener ignores any state other than
            // LOADING.
            playState = PLAY_STATE_LOADING;
            mediaPlayer.prepare();
            mPlaySeek.setMax(mediaPlayer.getDuration());
        } catch (IOException e) {
            playState = PLAY_STATE_ERROR;
            if (getActivity() != null) {
                MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_play_preview, true);
            }
            dismissAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            playState = PLAY_STATE_ERROR;
            if (getActivity() != null) {
                MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_play_preview, true);
            }
            dismissAllowingStateLoss();
        } catch (SecurityException e) {
            playState = PLAY_STATE_ERROR;
            if (getActivity() != null) {
                MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_play_preview, true);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Checks that the source exists, builds an ffmpeg command that seeks to the start, drops
     * video, applies the filter chain and limits the duration, then runs it on a new thread.
     */
    private void transcodePreview() {
        mProgressBar.setVisibility(View.VISIBLE);
        mPlayContainer.setVisibility(View.INVISIBLE);
        String path = arguments.getString("path");
        int speed = arguments.getInt("speed");
        int amplify = arguments.getInt("amplify");
        if (path == null || !new File(path).exists()) {
            if (getActivity() != null) {
                MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.cut_file_not_exist, true);
            }
            dismissAllowingStateLoss();
            return;
        }
        long start = arguments.getLong("start_time");
        long end = arguments.getLong("end_time");
        // The preview covers at most 15 seconds from the start time.
        end = MathUtils.clampLong(end, start, start + 15000);
        final FfmpegCommand.Builder commandBuilder = new FfmpegCommand.Builder();
        // Filter graph: optional volume change, then optional tempo change.
        StringBuilder filterBuilder = new StringBuilder();
        // Holds the label of the latest output in the chain, so each filter reads from the one
        // before it and -map picks the last one.
        String key = "[0:a]";
        if (amplify != 0) {
            filterBuilder.append(key);
            filterBuilder.append("volume=");
            filterBuilder.append(amplify);
            filterBuilder.append("dB");
            filterBuilder.append("[a_volume]");
            filterBuilder.append(";");
            key = "[a_volume]";
        }
        // Filter example: with amplify 3 and speed 150, the graph becomes
        // "[0:a]volume=3dB[a_volume];[a_volume]atempo=1.5[a_atempo]" and the map is "[a_atempo]";
        // with amplify 0 and speed 100, no filter or map is added.
        float tempo = speed / 100.0f;
        if (tempo != 1.0f) {
            filterBuilder.append(key);
            filterBuilder.append("atempo=");
            filterBuilder.append(tempo);
            filterBuilder.append("[a_atempo]");
            filterBuilder.append(";");
            key = "[a_atempo]";
        }
        commandBuilder.addThreadsAuto().addOption("-ss", MediaUtils.formatDateLocal(Locale.US, "HH:mm:ss.SSS", start))
                .addOption("-i", path).addFlag("-vn");
        if (filterBuilder.length() > 0) {
            // Removes the trailing ";" that each filter step leaves behind.
            filterBuilder.deleteCharAt(filterBuilder.length() - 1);
            commandBuilder.addOption("-filter_complex", filterBuilder.toString());
            commandBuilder.addOption("-map", key);
        }
        // Duration in seconds as a float; for example, 15000 ms gives "15.0".
        commandBuilder.addOption("-t", "" + ((float) end - start) / 1000f);
        commandBuilder.addArgWithStrict(previewFile.getAbsolutePath(), true);
        // The command runs off the main thread, and its result reaches the UI only through
        // messageHandler.
        transcodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                VideoThumbnails.runCommand(getContext(), commandBuilder.build(), new ShellListener() {
                    @Override
                    public void onStart(Process started) {
                        process = started;
                    }

                    @Override
                    public void onExit(int code) {

                        // Checked here and again in handleMessage, because the dialog may close
                        // between the exit and the delivery of the message.
                        if (dismissed) {
                            return;
                        }
                        Message message = new Message();
                        // Only exit code 0 leads to playback; any other code shows "unable to
                        // create preview".
                        message.what = code == 0 ? UI_PREPARE_PLAYER : UI_ERROR_TRANSCODE;
                        messageHandler.sendMessage(message);
                    }

                    @Override
                    public void onCommand(String command) {
                        Logger.log("shell", command);
                    }
                });
            }
        });
        transcodeThread.start();
    }

    /**
     * Starts the progress updater, which then keeps posting itself every 200 ms while playback
     * goes on.
     */
    private void startPlayback() {
        if (isPlayerReady()) {
            mediaPlayer.start();
            playState = PLAY_STATE_PLAYING;
            handler.postDelayed(progressUpdater, 200);
        }
    }

    private void pausePlayback() {
        if (isPlayerReady()) {
            mediaPlayer.pause();
            playState = PLAY_STATE_PAUSED;
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Pauses first so that the progress updater is removed, then releases the player and resets
     * the state to NONE.
     */
    private void releasePlayer() {
        pausePlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            playState = PLAY_STATE_NONE;
        }
    }

    // Dismisses and removes a fragment already shown under the same tag.
    private static void removeExistingFragment(FragmentManager manager, String key) {
        Fragment existing = manager.findFragmentByTag(key);
        if (existing != null) {
            DialogFragment dialogFragment = (DialogFragment) existing;
            dialogFragment.dismiss();
            manager.beginTransaction().remove(existing).commit();
        }
    }

    /**
     * Drops the milliseconds and shows hours only when there are any; for example, 3725000 gives
     * "1:02:05" and 65000 gives "01:05".
     */
    private String formatTime(long ms) {
        long seconds = ms / 1000;
        long sec = seconds % 60;
        long min = (seconds / 60) % 60;
        long hour = seconds / 3600;

        if (hour > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hour, min, sec);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        }
    }

    /**
     * True once prepared, whether the player is playing, paused or finished.
     */
    private boolean isPlayerReady() {
        return mediaPlayer != null && playState != PLAY_STATE_ERROR && playState != PLAY_STATE_NONE && playState != PLAY_STATE_LOADING;
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still alive, so
     * the catch means the process is still running.
     */
    private boolean isProcessRunning() {
        if (process == null) {
            return false;
        }

        try {
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException ex) {
            return true;
        }
    }

    /**
     * The handler and updater are made here so they exist before any player callback can use them.
     */
    public TranscodePreviewDialog() {
        this.handler = new Handler(Looper.getMainLooper());
        this.progressUpdater = new Runnable() {
            @Override
            public void run() {
                // The updater stops rescheduling itself as soon as playback is not running, so it
                // needs no separate cancel on pause or finish.
                if (isPlayerReady() && playState == PLAY_STATE_PLAYING && mediaPlayer.isPlaying()) {
                    mPlaySeek.setProgress(mediaPlayer.getCurrentPosition());
                    mPlayTime.setText(formatTime(mPlaySeek.getProgress()));
                    handler.postDelayed(this, 200);
                }
            }
        };
    }

    /**
     * Cleans up in order: marks the dialog dismissed, interrupts the transcode thread, destroys
     * the ffmpeg process, releases the player and deletes the preview file.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        if (transcodeThread != null && transcodeThread.isAlive()) {
            transcodeThread.interrupt();
            transcodeThread = null;
        }
        if (isProcessRunning()) {
            process.destroy();
            process = null;
        }
        releasePlayer();
        FileUtils.deleteFile(previewFile.getAbsolutePath());
    }

    /**
     * Leaving the foreground always closes the preview, which runs all the cleanup in onDismiss.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // Views are bound before the activity check, so the bound fields are set even when the
        // default dialog is returned.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.merge_mix_preview, null);
        ButterKnife.bind(this, view);
        if (getActivity() == null) {
            return super.onCreateDialog(bundle);
        }
        // Registers this fragment as the dismiss listener, so onDismiss runs when the dialog
        // closes.
        return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.merge_mix_preview_title)
                .setView(view)
                .setCancelable(true)
                .setOnDismissListener(this)
                .create();
    }

    /**
     * Sets the flag before the framework dismissal, so callbacks already queued see it at once.
     */
    @Override
    public void dismissAllowingStateLoss() {
        dismissed = true;
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getActivity() == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Uses a subfolder of the app's files directory; if that cannot be made or a file of that
        // name is in the way, it writes to the files directory itself.
        File file = new File(getActivity().getFilesDir(), "mergemixpreview");
        if (!file.mkdirs() && (!file.exists() || !file.isDirectory())) {
            file = getActivity().getFilesDir();
            file.mkdirs();
        }
        previewFile = new File(file, "preview.wav");
        arguments = getArguments();
        // previewFile is set before this check, so onDismiss has a path to delete even if the
        // dialog closed early.
        if (dismissed) {
            return;
        }
        if (arguments == null) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_create_preview, true);
            dismissAllowingStateLoss();
            return;
        }
        mPlayTime.setText("--:--");
        transcodePreview();
    }
}
