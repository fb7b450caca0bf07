/*
 * Plays one audio file in a bottom-sheet dialog with a seek bar, elapsed and total time, title,
 * artist and album art. showPlayer passes the path in the arguments; onCreateView checks it, wires
 * the controls and calls loadSongInfo, which fills in the metadata from the file or from a
 * MediaStore query and then calls preparePlayer. preparePlayer tries the platform player first,
 * retries with IjkMediaPlayer after an early failure, and hands the file to an external app if
 * that also fails. Once the player is prepared, startPlayback requests audio focus and starts it,
 * and progressUpdater then polls the position every 100 ms. pausePlayback, onCompletion and the
 * focus listener all read and change the shared prepared, playbackEnded and audioFocusState flags.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import config.AppConfig;
import app.media.FileUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.ActivitySheetFragment;
import app.media.DebouncedClickListener;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.calvoto.bestmp3audioeditor.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import base.BaseActivity;

import log.Logger;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MusicPlayer extends ActivitySheetFragment
        implements IMediaPlayer.OnCompletionListener {

    /**
     * Base content URI for album art. loadSongInfo appends the ALBUM_ID it reads from MediaStore
     * to this URI to get the art for one album.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    @BindView(R.id.iv_play)
    AppCompatImageView mIvPlay;
    @BindView(R.id.fast_fwd)
    FrameLayout mFastForward;
    @BindView(R.id.fast_rewind)
    FrameLayout mFastRewind;
    @BindView(R.id.btn_play_pause)
    FrameLayout mBtnPlayPause;
    @BindView(R.id.seek_container)
    FrameLayout mSeekContainer;
    @BindView(R.id.content)
    RelativeLayout mContent;
    @BindView(R.id.pb_loading)
    FrameLayout mPbLoading;
    @BindView(R.id.artist)
    AppCompatTextView mArtist;
    @BindView(R.id.title)
    AppCompatTextView mTitle;
    @BindView(R.id.album_art)
    ImageView mAlbumArt;
    @BindView(R.id.total_time)
    AppCompatTextView mTotalTime;
    @BindView(R.id.play_time)
    AppCompatTextView mPlayTime;
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    /**
     * Set when the track has finished or has been moved to its end, so that the next startPlayback
     * seeks to 0 before it starts.
     */
    private boolean playbackEnded;
    /**
     * A new player is created on each preparePlayer call, and the field is null after
     * releasePlayer. Most handlers check this field or prepared before they use it.
     */
    private IMediaPlayer mediaPlayer;
    private String path;
    /**
     * A no-argument Handler uses the looper of the thread that constructs the fragment. It runs
     * progressUpdater there.
     */
    private Handler handler = new Handler();
    private AudioManager audioManager;
    /**
     * -1 marks focus as not held. Any value other than AUDIOFOCUS_REQUEST_GRANTED makes
     * startPlayback request focus again.
     */
    private int audioFocusState = -1;
    /**
     * Copies the player position into the seek bar, and the seek bar progress then feeds the
     * play-time label and the rewind and forward buttons. The runnable reposts itself, so it keeps
     * running until pausePlayback, onCompletion or onStartTrackingTouch removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            // The seek bar max is the duration in milliseconds, so this int cast keeps progress
            // and position in the same unit.
            mSeekBar.setProgress((int) mediaPlayer.getCurrentPosition());
            updatePlayTime();
            handler.postDelayed(progressUpdater, 100);
        }
    };
    /**
     * True only between onPrepared and the next preparePlayer or releasePlayer. The seek and skip
     * handlers do nothing while it is false.
     */
    private boolean prepared = false;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // This callback also fires for programmatic changes, so the label updates on every
        // progressUpdater tick. Only a drag by the user seeks the player. Dragging to the max, for
        // example 180000 on a 180000 ms track, sets playbackEnded.
        public void onProgressChanged(SeekBar bar, int progress, boolean isFromUser) {
            updatePlayTime();
            if (prepared && isFromUser) {
                mediaPlayer.seekTo((long) progress);
                playbackEnded = (progress == bar.getMax());
            }
        }

        // Polling stops during a drag so that the updater does not pull the thumb back to the
        // player position.
        public void onStartTrackingTouch(SeekBar bar) {
            handler.removeCallbacks(progressUpdater);
        }

        // Polling resumes only if the player is still playing. A paused player leaves the seek bar
        // where it was dropped.
        public void onStopTrackingTouch(SeekBar bar) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.post(progressUpdater);
            }
        }
    };
    /**
     * A permanent loss pauses with forceStop true: focus is abandoned and audioFocusState reset, so
     * the next start asks for focus again. Transient losses, including the duck case, pause with
     * forceStop false. audioFocusState then stays granted, and a later AUDIOFOCUS_GAIN resumes
     * through startPlayback(false).
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayback(true);

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                startPlayback(false);

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                pausePlayback(false);

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

                pausePlayback(false);
            }
        }
    };
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            togglePlayback();
        }
    };

    /**
     * Dismisses and removes any fragment under the tag "MusicPlayer", so at most one player stays
     * attached. commitAllowingStateLoss lets this run even after the activity state has been
     * saved.
     */
    private static void removeExistingFragment(FragmentManager fragmentManager) {
        Fragment existingFragment = fragmentManager.findFragmentByTag("MusicPlayer");
        if (existingFragment != null) {
            ((DialogFragment) existingFragment).dismiss();
            fragmentManager.beginTransaction()
                    .remove(existingFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The path goes into arguments under "path". If it is null or empty, onCreateView shows a
     * toast and calls dismiss.
     */
    public static void showPlayer(BaseActivity baseActivity, String path) {
        MusicPlayer fragment = new MusicPlayer();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        // The style has to be set before the fragment is added, because it is applied when the
        // dialog is created.
        fragment.setStyle(STYLE_NO_TITLE, R.style.MusicPlayerBottomSheetTheme);
        FragmentManager fm = baseActivity.getSupportFragmentManager();
        // Removing an earlier player first keeps the tag unique, so a later findFragmentByTag
        // finds only this instance.
        removeExistingFragment(fm);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(fragment, "MusicPlayer");
        transaction.commitAllowingStateLoss();
    }

    /**
     * A pause from the button gives up audio focus (forceStop true). A play from the button passes
     * force true, so it starts even if the focus request is denied.
     */
    private void togglePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pausePlayback(true);
        } else {
            startPlayback(true);
        }
    }

    /**
     * Splits the milliseconds with integer division, and shows hours only when they are nonzero.
     * For example, 3725000 ms is 3725 s, which gives "1:02:05", and 65000 ms gives "01:05".
     */
    private String formatTime(int milliSeconds) {
        int seconds = (milliSeconds / 1000) % 60;
        int minutes = ((milliSeconds / 1000) / 60) % 60;
        int hours = ((milliSeconds / 1000) / 60) / 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String
                    .format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Asks for focus only when it is not already granted. With force false (from onPrepared or a
     * focus gain), a denied request leaves playback stopped. With force true (from the button),
     * playback starts anyway.
     */
    private void startPlayback(boolean force) {
        if (mediaPlayer == null) {
            return;
        }
        keepScreenOn();
        if (audioFocusState != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        if (audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || force) {
            // After completion or a jump to the end, the position sits at the max, so playback
            // rewinds to the start.
            if (playbackEnded) {
                mediaPlayer.seekTo(0);
            }
            mediaPlayer.start();
            mIvPlay.setImageResource(R.drawable.pause);
            handler.post(progressUpdater);
            playbackEnded = false;
        }
    }

    /**
     * Resets the labels, then fills in the title, artist and art either from the file or from
     * MediaStore. Every branch ends in preparePlayer(true), including a failed query, so a
     * metadata problem never stops playback.
     */
    private void loadSongInfo() {
        if (activity == null) {
            dismiss();
            return;
        }
        prepared = false;
        mTotalTime.setText("--");
        mPlayTime.setText("--");
        // The file name serves as the title until a better one is found.
        mTitle.setText(FileUtils.getFileName(path));
        mArtist.setText(null);
        // When getMediaType returns 3, art is loaded from the file itself and MediaStore is not
        // queried.
        boolean artFromFile = FileUtils.getMediaType(path) == 3;
        if (artFromFile) {
            com.bumptech.glide.Glide.with(activity)
                    .load(new File(path))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mAlbumArt);
            mTitle.setText(MediaStoreUtils.getDisplayName(activity, path));
            mArtist.setText(null);
            preparePlayer(true);
        } else {
            Cursor cursor = null;
            ContentResolver resolver = activity.getContentResolver();
            try {
                try {
                    String title = null;
                    String artist = null;
                    long album = -1;
                    Uri uri = null;
                    // A failure here is ignored. The query then falls back to
                    // EXTERNAL_CONTENT_URI.
                    try {
                        uri = MediaStore.Audio.Media.getContentUriForPath(path);
                    } catch (Throwable th) {
                    }

                    String select = "_data=?";
                    String[] selectArgs = {Uri.decode(FileUtils.encodePath(path))};
                    String[] colQuery = new String[]{
                            MediaStore.Audio.AudioColumns.DATA,
                            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                            MediaStore.Audio.AudioColumns.ARTIST,
                            MediaStore.Audio.AudioColumns.ALBUM_ID
                    };
                    cursor = resolver.query(uri != null ? uri : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, colQuery, select, selectArgs, null);
                    // Only the first matching row is used. With no row, the file-name title stays,
                    // the artist stays empty and no art is loaded.
                    if (cursor != null && cursor.moveToFirst()) {
                        // The indexes follow the order of colQuery: 1 is DISPLAY_NAME, 2 is ARTIST
                        // and 3 is ALBUM_ID.
                        title = cursor.getString(1);
                        artist = cursor.getString(2);
                        album = cursor.getLong(3);
                        Uri artUri = ContentUris.withAppendedId(albumArtUri, album);
                        com.bumptech.glide.Glide.with(activity)
                                .load(artUri)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(mAlbumArt);

                        // A non-empty display name still goes through getFileName. An empty one
                        // falls back to getDisplayName for the path.
                        mTitle.setText(!TextUtils.isEmpty(title) ? FileUtils.getFileName(title) : MediaStoreUtils.getDisplayName(activity, path));
                        // MediaStore's placeholder for an unknown artist is shown as a blank
                        // artist.
                        mArtist.setText(MediaStore.UNKNOWN_STRING.equals(artist) ? null : artist);
                        Logger.d("LoadSongInfo", "Info :" + title + ", " + artist + ", " + album);
                    }
                    preparePlayer(true);
                } catch (Exception e) {
                    Logger.d("LoadSongInfo", "Error :" + e.getMessage());
                    mTitle.setText(MediaStoreUtils.getDisplayName(activity, path));
                    mArtist.setText(null);
                    preparePlayer(true);
                }
            } finally {
                // Runs after both the normal path and the error path.
                FileUtils.closeQuietly(cursor);
            }
        }
    }

    private void keepScreenOn() {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void clearKeepScreenOn() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * preferAndroid true builds the platform player, and false builds an IjkMediaPlayer with the
     * options below. A platform failure before prepare retries once with false. A failure of the
     * Ijk player goes to an external app, so the recursion stops after one retry.
     */
    private void preparePlayer(final boolean preferAndroid) {
        if (activity == null) {
            dismiss();
            return;
        }
        // releasePlayer also abandons focus and clears prepared before the new player is built.
        if (mediaPlayer != null) releasePlayer();

        prepared = false;
        try {
            if (preferAndroid) {
                mediaPlayer = new AndroidMediaPlayer();
            } else {
                IjkMediaPlayer player = new IjkMediaPlayer();
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", "1");
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 8);
                mediaPlayer = player;
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(this);
            Uri songUri = null;
            // AppConfig.useFileUri selects a file URI. Otherwise the path is looked up in
            // MediaStore, and a null result falls back to the file URI.
            if (AppConfig.useFileUri) {
                songUri = Uri.fromFile(new File(path));
            } else {
                songUri = MediaStoreUtils.getMediaUri(activity, path);
            }
            if (songUri == null) {
                songUri = Uri.fromFile(new File(path));
            }
            mediaPlayer.setDataSource(activity, songUri);
            // The prepared guard runs the setup at most once per player. The setup shows the
            // content, sets the seek bar range to the duration and calls startPlayback(false), so
            // playback starts only if focus is granted.
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                public void onPrepared(IMediaPlayer mp) {
                    mPbLoading.setVisibility(View.INVISIBLE);
                    mContent.setVisibility(View.VISIBLE);
                    if (!prepared) {
                        prepared = true;
                        mSeekBar.setMax((int) mediaPlayer.getDuration());
                        mTotalTime.setText(formatTime((int) mp.getDuration()));
                        updatePlayTime();
                        startPlayback(false);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Retry with IjkMediaPlayer when the platform player fails before preparing
                    if (!prepared && (mp instanceof AndroidMediaPlayer)) {
                        preparePlayer(false);
                    } else {
                        // An Ijk failure before prepare goes to an external app. An error after
                        // prepare shows a toast and calls dismiss.
                        if (!prepared) {
                            playWithExternalApp();
                        } else {
                            if (activity != null) {
                                MediaUtils.showToastResource(activity.getApplicationContext(), R.string.unable_play_music, true);
                            }
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            // prepareAsync returns at once, and the outcome arrives through the listeners above,
            // which must be registered before this call.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException ex) {
            // Exceptions thrown synchronously follow the same fallback as onError: a failed
            // platform attempt retries with Ijk, and anything else goes to an external app.
            if (!prepared && preferAndroid) {
                preparePlayer(false);
            } else {
                playWithExternalApp();
            }
        }
    }

    /**
     * dismiss runs whether or not an app was found.
     */
    private void playWithExternalApp() {
        if (activity == null) {
            dismiss();
            return;
        }
        Intent intent = MediaUtils.createOpenFileIntent(activity, path);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MediaUtils.showToastResource(activity.getApplicationContext(), R.string.unable_play_music, true);
        }
        dismiss();
    }

    /**
     * With forceStop, focus is abandoned and its state reset even when there is no player. The
     * rest needs a player: it clears the screen-on flag, pauses, resets the icon and stops
     * polling.
     */
    private void pausePlayback(boolean forceStop) {

        if (forceStop) {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioFocusState = -1;
            }
        }
        if (mediaPlayer == null) {
            return;
        }
        clearKeepScreenOn();
        // The check means pause is called only on a playing player, for example not after
        // completion.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mIvPlay.setImageResource(R.drawable.play);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Reads the seek bar rather than the player, so the label follows the thumb during drags and
     * skips.
     */
    private void updatePlayTime() {
        String playTime = formatTime(mSeekBar.getProgress());
        mPlayTime.setText(playTime);
    }

    /**
     * pausePlayback(true) runs first, so focus is given up and polling stopped before release.
     * Setting the field to null makes later calls return early.
     */
    private void releasePlayer() {
        pausePlayback(true);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shows the play icon, pins the seek bar at its max, gives up focus and sets playbackEnded, so
     * the next play restarts from 0.
     */
    public void onCompletion(IMediaPlayer mp) {
        mIvPlay.setImageResource(R.drawable.play);
        handler.removeCallbacks(progressUpdater);
        mSeekBar.setProgress(mSeekBar.getMax());
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        audioFocusState = -1;
        playbackEnded = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_player, container, false);
        ButterKnife.bind(this, view);
        mSeekBar.setPadding(0, 0, 0, 0);
        Bundle bundle = getArguments();
        // Every failed check calls dismiss and still returns the inflated view. audioManager stays null
        // when activity is null.
        if (activity == null) {
            dismiss();
            return view;
        }
        // The audio manager is obtained before the argument checks, so it exists whenever activity
        // was present.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (bundle == null) {
            MediaUtils.showToastResource(activity.getApplicationContext(), R.string.unable_play_music, true);
            dismiss();
            return view;
        }
        path = bundle.getString("path");
        if (TextUtils.isEmpty(path)) {
            MediaUtils.showToastResource(activity.getApplicationContext(), R.string.unable_play_music, true);
            dismiss();
            return view;
        }
        File file = new File(path);
        // A path that does not exist on disk gets its own file_not_exist message.
        if (!file.exists()) {
            MediaUtils.showToastResource(activity.getApplicationContext(), R.string.file_not_exist, true);
            dismiss();
            return view;
        }
        mBtnPlayPause.setOnClickListener(playPauseListener);
        // Steps 5000 ms back from the seek bar position and clamps at 0. For example, progress
        // 3200 goes to 0. The playing state is unchanged, and the track is no longer at its end.
        mFastRewind.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!prepared) {
                    return;
                }
                long newTime = mSeekBar.getProgress() - 5000;
                if (newTime < 0) {
                    newTime = 0;
                }
                mediaPlayer.seekTo(newTime);
                mSeekBar.setProgress((int) newTime);
                playbackEnded = false;
            }
        });
        // Steps 5000 ms ahead. At or past the max, it pauses while keeping focus, jumps to the end
        // and marks it ended. For example, with max 180000, progress 176000 gives 181000, which is
        // at least the max, so the track is sent to the end.
        mFastForward.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!prepared) {
                    return;
                }
                long newTime = mSeekBar.getProgress() + 5000;
                long max = mSeekBar.getMax();
                if (newTime >= max) {
                    pausePlayback(false);
                    mediaPlayer.seekTo(max);
                    mSeekBar.setProgress((int) max);
                    playbackEnded = true;
                } else {
                    mediaPlayer.seekTo(newTime);
                    mSeekBar.setProgress((int) newTime);
                    playbackEnded = false;
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Called after every control is wired, because it leads straight into preparing and
        // starting the player.
        loadSongInfo();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player and gives back audio focus when the fragment is destroyed.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (prepared && mediaPlayer.isPlaying()) {
        }
        // Every pause of the fragment pauses playback and abandons focus. onResume does not
        // restart playback.
        pausePlayback(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog
                = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(
                        R.id.design_bottom_sheet);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setHideable(false);
                } else {
                    setCancelable(false);
                }
            }
        });
        return bottomSheetDialog;
    }

    /**
     * Swallows IllegalStateException from dismissAllowingStateLoss, so dismiss can be called from callbacks and error paths at
     * any point.
     */
    @Override
    public void dismiss() {
        try {
            dismissAllowingStateLoss();
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                            event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
