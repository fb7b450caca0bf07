/*
 * Plays one video into its own surface and answers MediaController-style calls. Two fields drive
 * it: currentState is what the player has reached, and targetState is what the caller last asked
 * for. This lets a start or seekTo made before prepare be kept and carried out in
 * preparedListener. The surface and the player can appear in either order, because openVideo and
 * surfaceCreated each attach the display if the other already exists. Player events go first to
 * the internal listeners, which update state, and then to the caller's listeners and the
 * PlayCallback.
 */
package com.calvoto.bestmp3audioeditor.videoplayer.ijkvideoview;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import mediacontrol.MediaControllerView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A video surface over the platform player (AndroidMediaPlayer). It follows the platform
 * VideoView: the player is opened on setVideoURI, calls made before prepare are kept and applied
 * once it is prepared, and release() drops the player until the next setVideoURI.
 */
public class IjkVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    /**
     * Values for currentState and targetState. Only PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED count as a playback state, in which calls reach the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    private IMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    /**
     * What start and pause last asked for; preparedListener starts playback when it is
     * STATE_PLAYING.
     */
    private int targetState = STATE_IDLE;
    /**
     * A position in ms asked for before prepare. 0 means none, so a seek to 0 before prepare is
     * not kept.
     */
    private int seekWhenPrepared;
    /**
     * Video size reported by the player, 0 until it is known; onMeasure uses it for the aspect
     * ratio.
     */
    private int videoWidth;
    private int videoHeight;

    private MediaControllerView mediaController;
    private PlayCallback playCallback;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registered in every constructor so the view learns when its surface is created and
     * destroyed.
     */
    private void init() {
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Playback events the full-screen player reacts to.
     */
    public interface PlayCallback {
        void onCompletion(IMediaPlayer iMediaPlayer);

        void onStart(IMediaPlayer iMediaPlayer);

        void onBufferingEnd(IMediaPlayer iMediaPlayer);
    }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    /**
     * The old controller is hidden before it is replaced. The new one is bound only once a player
     * exists, and openVideo binds it again later.
     */
    public void setMediaController(MediaControllerView controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // The controller stays disabled until the player is prepared; preparedListener enables
            // it then.
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * A seek asked for before this call is dropped, as in the platform VideoView.
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Any previous player is freed but targetState is kept, so a start asked for before
        // setVideoURI still runs once the new video is prepared.
        release(false);
        try {
            mediaPlayer = new AndroidMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setDataSource(getContext(), uri);
            // If there is no surface yet, surfaceCreated sets the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation runs asynchronously. preparedListener moves the state on, and until then
            // playback calls are stored, not sent.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Order matters: the caller's listener runs first, then the stored seek, then the
            // start that was asked for, so playback begins from the stored position.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
            requestLayout();
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            // The size is stored even when 0, but the surface is fixed to it and layout is redone
            // only when both sides are known.
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states become completed; start() still works from here, because completed
            // counts as a playback state.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
            if (playCallback != null) {
                playCallback.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Only the buffering-end event reaches PlayCallback. Every info event is passed to the
            // caller's listener, and its answer is returned, or false if there is no listener.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END && playCallback != null) {
                playCallback.onBufferingEnd(mp);
            }
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            // The error is always reported as handled, whether or not a caller's listener is set.
            return true;
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is detached from the surface being destroyed but keeps its state; a new
            // surface is attached in surfaceCreated.
            surfaceHolder = null;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Drops the player; the view plays again only after the next setVideoURI.
     */
    public void release() {
        release(true);
    }

    /**
     * Does nothing without a player. openVideo passes false to keep targetState; the public
     * release passes true and clears it as well.
     */
    private void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the video's aspect ratio into the space given, as the platform VideoView does.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares the two aspect ratios without division. A 1920x1080 video
            // in a 1080x1920 space gives 1920*1920 > 1080*1080, so the height becomes
            // 1080*1080/1920 = 607 and the width stays 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // With no prepared player the call only records targetState, so playback starts when
        // preparation ends; PlayCallback.onStart fires only when playback really starts.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            if (playCallback != null) {
                playCallback.onStart(mediaPlayer);
            }
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing while prepared but not playing changes only the target state.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 until the player is prepared.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        // A seek before prepare is stored and replaces any earlier one; preparedListener sends it
        // when preparation ends.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports 100 whenever a player exists, even before it is prepared.
        return mediaPlayer != null ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
