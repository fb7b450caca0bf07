/*
 * Plays a video limited to a start–end trim window, with its own fading controls: a seek bar whose
 * progress is counted from the window start, time labels for that progress and the window length,
 * a play/pause button and an optional trim button. setVideoPath leads to setVideoURI and
 * setupVideoView, whose dispatching listeners call handlePrepared on the first prepare, which
 * takes the window from the player's duration unless initTrimRange ran earlier. While playing,
 * ProgressHandler polls the position every 10 ms and updateProgress pauses at the window end.
 * needsStartSeek decides whether the next play first jumps to the window start.
 */
package com.calvoto.bestmp3audioeditor.cutvideoview;

import app.media.DebouncedClickListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.videoplayer.ijkvideoview.IjkVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CutVideoView extends FrameLayout {
    IjkVideoView videoView;
    /**
     * Polls the playback position using message code 2; every removeMessages(2) in this class
     * stops that polling.
     */
    private final CutVideoView.ProgressHandler progressHandler;
    TextView totalTimeText;
    ImageView playButton;
    ImageView trimButton;
    TextView currentTimeText;
    SeekBar seekBar;
    LinearLayout playEditLayout;
    LinearLayout seekbarContainer;
    /**
     * Trim window in milliseconds; seek bar progress is the position minus startPosition, so the
     * bar's max is endPosition - startPosition.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Set only by initTrimRange and reported by getTotalDuration.
     */
    private int totalDuration;
    /**
     * Target for handlePrepared and seekToStart; setTrimBounds resets it to the window start, and
     * rememberPositionAndPause stores the current position in it.
     */
    private int resumePosition;
    private Uri videoUri;
    /**
     * Posts hideControlsRunnable 2000 ms after playback starts or a seek-bar drag ends; each show
     * or hide removes the pending post first.
     */
    private Handler hideHandler;
    private ObjectAnimator seekbarAnimator;
    private ObjectAnimator playEditAnimator;
    /**
     * Width-to-height ratio that onMeasure enforces; 0 turns the enforcement off.
     */
    private double aspectRatio;
    /**
     * True once initTrimRange has accepted a positive duration; setTrimBounds and restoreTrimRange
     * do nothing before that.
     */
    private boolean hasDuration;
    /**
     * Cleared by setVideoURI and set on the first prepare; it gates the listener dispatch, seeks,
     * play/pause and user seeks.
     */
    private boolean prepared;
    /**
     * When true, play seeks to startPosition before starting; set on completion, at the window end
     * and by restoreTrimRange, cleared when the user drags inside the window.
     */
    private boolean needsStartSeek;
    /**
     * The intended state, switched before the fade starts, so toggleControls sees the new value
     * during an animation.
     */
    private boolean controlsVisible;
    /**
     * Clamping limits for setTrimBounds: 0 and the total duration from initTrimRange.
     */
    private int minBound;
    private int maxBound;
    /**
     * Fan-out lists called by the single listeners setupVideoView installs on the player; each
     * also holds the matching internal listener below.
     */
    private List<IMediaPlayer.OnPreparedListener> preparedListeners;
    private List<IMediaPlayer.OnErrorListener> errorListeners;
    private Runnable hideControlsRunnable;
    private IMediaPlayer.OnPreparedListener internalPreparedListener;
    private IMediaPlayer.OnErrorListener internalErrorListener;

    public CutVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progressHandler = new ProgressHandler(this);
        this.hideHandler = new Handler();
        this.aspectRatio = 1.7777777910232544D;
        this.prepared = false;
        this.needsStartSeek = true;
        this.controlsVisible = true;
        this.preparedListeners = new ArrayList<>();
        this.errorListeners = new ArrayList<>();
        this.hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                CutVideoView.this.hideControls(1000);
            }
        };
        this.internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                CutVideoView.this.handlePrepared(mp);
            }
        };
        this.internalErrorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Dropping the player reference makes togglePlayback show a toast and lets
                // restoreTrimRange rebuild it; the controls stay shown and the bar resets to zero.
                if (CutVideoView.this.videoView != null) {
                    CutVideoView.this.videoView.setVisibility(View.INVISIBLE);
                }
                CutVideoView.this.videoView = null;
                CutVideoView.this.progressHandler.removeMessages(2);
                CutVideoView.this.seekBar.setEnabled(false);
                CutVideoView.this.seekBar.setProgress(0);
                CutVideoView.this.updateTimeLabels();
                CutVideoView.this.showControls(0);
                return true;
            }
        };
        this.initViews();
    }

    /**
     * Clears prepared so the next prepare is dispatched to the listeners again, and re-enables the
     * seek bar the error listener disabled; a null uri is ignored.
     */
    private void setVideoURI(Uri uri) {
        if (uri == null) {
        } else {
            this.prepared = false;
            this.seekBar.setEnabled(true);
            this.setupVideoView();
            this.videoView.setVisibility(View.VISIBLE);
            this.videoView.seekTo(100);
            this.videoView.setVideoURI(uri);
            this.videoUri = uri;
            if (this.videoView != null) {
                this.videoView.requestFocus();
            }

        }
    }

    /**
     * Runs through the dispatch in setupVideoView, before it sets prepared, so the first prepare
     * takes the else branch.
     */
    private void handlePrepared(IMediaPlayer mp) {
        if (this.prepared && this.videoView != null) {
            // A resume point outside the window falls back to the start, e.g. window 2000–5000
            // with resumePosition 6000 seeks to 2000.
            if (this.resumePosition < this.startPosition || this.resumePosition > this.endPosition) {
                this.resumePosition = this.startPosition;
            }

            this.videoView.post(new Runnable() {
                @Override
                public void run() {
                    CutVideoView.this.seekTo(CutVideoView.this.resumePosition);
                }
            });
        } else {
            this.prepared = true;
            // A window set earlier through initTrimRange takes priority over the player's own
            // duration.
            if (!this.hasDuration) {
                this.initTrimRange((int) mp.getDuration(), 0, (int) mp.getDuration());
            }

            // Reapplied after prepared is set, so the seekTo to the start inside setTrimBounds now
            // reaches the player.
            this.setTrimBounds(this.startPosition, this.endPosition);
            this.updateTimeLabels();
        }
    }

    /**
     * Refreshes the play/pause icon and, while playing, reschedules auto-hide even when the
     * controls are already shown; the fade-in only runs when they are hidden, over duration ms.
     */
    private void showControls(int duration) {
        hideHandler.removeCallbacks(hideControlsRunnable);
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.hideHandler.postDelayed(this.hideControlsRunnable, 2000L);
            this.playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cutvideoview_pause_button));
        } else {
            this.playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cutvideoview_play_button));
        }

        if (!this.isControlsVisible()) {
            // Cancelling a running fade-out fires its cancel callback, which may set the
            // containers INVISIBLE; the setVisibility calls below run after it and win.
            if (this.seekbarAnimator != null) {
                this.seekbarAnimator.cancel();
            }

            if (this.playEditAnimator != null) {
                this.playEditAnimator.cancel();
            }

            this.controlsVisible = true;
            this.seekbarContainer.setVisibility(View.VISIBLE);
            this.seekbarAnimator = ObjectAnimator.ofFloat(this.seekbarContainer, "alpha", 0.0F, 1.0F).setDuration(duration);
            this.seekbarAnimator.start();
            this.playEditLayout.setVisibility(View.VISIBLE);
            this.playEditAnimator = ObjectAnimator.ofFloat(this.playEditLayout, "alpha", 0.0F, 1.0F).setDuration(duration);
            this.playEditAnimator.start();
        }
    }

    /**
     * Inflates the layout into this view, zeroes the labels, wires the seek bar, tap and play
     * button, and hides the trim button until setOnTrimClickListener supplies a listener.
     */
    private void initViews() {
        this.setKeepScreenOn(true);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View root = inflater.inflate(R.layout.cutvideoview, this);
        this.playEditLayout = root.findViewById(R.id.play_edit);
        this.playButton = root.findViewById(R.id.icon_video_play);
        this.trimButton = root.findViewById(R.id.icon_video_trim);
        this.seekbarContainer = root.findViewById(R.id.seekbar_container);
        this.currentTimeText = root.findViewById(R.id.time_current);
        this.seekBar = root.findViewById(R.id.seek_bar);
        this.totalTimeText = root.findViewById(R.id.time_total);
        this.currentTimeText.setText(this.formatTime(0));
        this.totalTimeText.setText(this.formatTime(0));
        this.setupVideoView();
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CutVideoView.this.onSeekProgressChanged(progress, fromUser);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls on screen while the thumb is dragged.
                CutVideoView.this.hideHandler.removeCallbacks(CutVideoView.this.hideControlsRunnable);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the polling that onSeekProgressChanged stopped and schedules hiding
                // again, but only while playing.
                if (CutVideoView.this.videoView != null && CutVideoView.this.videoView.isPlaying()) {
                    CutVideoView.this.progressHandler.sendEmptyMessage(2);
                    CutVideoView.this.hideHandler.postDelayed(CutVideoView.this.hideControlsRunnable, 2000L);
                }
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                CutVideoView.this.toggleControls();
                return true;
            }
        });
        // The listener consumes every touch, and the detector reacts only to a single tap, which
        // toggles the controls.
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        this.playButton.setOnClickListener(new DebouncedClickListener(0L) {
            @Override
            public void onDebouncedClick(View v) {
                CutVideoView.this.togglePlayback();
            }
        });
        this.trimButton.setVisibility(View.GONE);
    }

    /**
     * Fades out only while playing and visible; when not playing it instead brings hidden controls
     * back at once, so a paused player keeps its controls.
     */
    private void hideControls(int duration) {
        this.hideHandler.removeCallbacks(this.hideControlsRunnable);
        if (this.videoView != null && this.videoView.isPlaying()) {
            if (!this.isControlsVisible()) {
                return;
            }

            if (this.seekbarAnimator != null) {
                this.seekbarAnimator.cancel();
            }

            if (this.playEditAnimator != null) {
                this.playEditAnimator.cancel();
            }

            this.controlsVisible = false;
            this.seekbarAnimator = ObjectAnimator.ofFloat(this.seekbarContainer, "alpha", 1.0F, 0.0F).setDuration(duration);
            this.seekbarAnimator.addListener(new AnimatorListenerAdapter() {
                // On cancel or end the container is set INVISIBLE only if playback is still
                // running, so a pause during the fade leaves it in place.
                public void onAnimationCancel(Animator animation) {
                    if (CutVideoView.this.videoView != null && CutVideoView.this.videoView.isPlaying()) {
                        CutVideoView.this.seekbarContainer.setVisibility(View.INVISIBLE);
                    }

                }

                public void onAnimationEnd(Animator animation) {
                    if (CutVideoView.this.videoView != null && CutVideoView.this.videoView.isPlaying()) {
                        CutVideoView.this.seekbarContainer.setVisibility(View.INVISIBLE);
                    }

                }
            });
            this.playEditAnimator = ObjectAnimator.ofFloat(this.playEditLayout, "alpha", 1.0F, 0.0F).setDuration(duration);
            this.playEditAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationCancel(Animator animation) {
                    if (CutVideoView.this.videoView != null && CutVideoView.this.videoView.isPlaying()) {
                        CutVideoView.this.playEditLayout.setVisibility(View.INVISIBLE);
                    }

                }

                public void onAnimationEnd(Animator animation) {
                    if (CutVideoView.this.videoView != null && CutVideoView.this.videoView.isPlaying()) {
                        CutVideoView.this.playEditLayout.setVisibility(View.INVISIBLE);
                    }

                }
            });
            this.seekbarAnimator.start();
            this.playEditAnimator.start();
        } else if (!this.isControlsVisible()) {
            this.showControls(0);
        }

    }

    /**
     * Its only caller, togglePlayback, has already checked prepared; it seeks to the window start
     * first when needsStartSeek is set, then starts polling and the 2 s auto-hide.
     */
    private void play() {
        if (this.videoView != null) {
            if (this.needsStartSeek) {
                this.needsStartSeek = false;
                this.seekTo(this.startPosition);
            }

            this.progressHandler.sendEmptyMessage(2);
            this.hideHandler.postDelayed(this.hideControlsRunnable, 2000L);
            this.videoView.start();
            this.playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cutvideoview_pause_button));
        }
    }

    /**
     * After the player finishes, the controls fade in over 500 ms and the next play restarts at
     * the window start.
     */
    private void onPlaybackCompleted() {
        this.showControls(500);
        this.needsStartSeek = true;
    }


    private void toggleControls() {
        if (this.isControlsVisible()) {
            this.hideControls(500);
        } else {
            this.showControls(500);
        }
    }

    /**
     * Does nothing unless playing; stops polling, shows the controls with no fade and switches to
     * the play icon.
     */
    private void pause() {
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.progressHandler.removeMessages(2);
            // showControls runs while the player still reports playing, so it sets the pause icon
            // and queues a hide; the icon is replaced below and the queued hide finds playback
            // stopped and does nothing.
            this.showControls(0);
            this.videoView.pause();
            this.playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cutvideoview_play_button));
        }
    }

    /**
     * Looking the player up again restores the reference the error listener cleared; one
     * dispatching listener per event is installed on it.
     */
    private void setupVideoView() {
        this.needsStartSeek = true;
        this.videoView = this.findViewById(R.id.video_loader);
        // Remove-then-add keeps a single copy of the internal listener and moves it to the end, so
        // listeners added before this call run before it.
        this.errorListeners.remove(this.internalErrorListener);
        this.errorListeners.add(this.internalErrorListener);
        this.videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                for (IMediaPlayer.OnErrorListener errorListener : CutVideoView.this.errorListeners) {
                    if (errorListener != null) {
                        errorListener.onError(mp, what, extra);
                    }
                }

                return true;
            }
        });
        this.preparedListeners.remove(this.internalPreparedListener);
        this.preparedListeners.add(this.internalPreparedListener);
        this.videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Listeners are notified only on the first prepare after setVideoURI reset the
                // flag. The flag is set after the dispatch, so handlePrepared takes its
                // first-prepare branch and sets up the trim range.
                if (!CutVideoView.this.prepared) {
                    for (IMediaPlayer.OnPreparedListener preparedListener : CutVideoView.this.preparedListeners) {
                        if (preparedListener != null) {
                            preparedListener.onPrepared(mp);
                        }
                    }
                    CutVideoView.this.prepared = true;
                }

            }
        });
        this.videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                CutVideoView.this.onPlaybackCompleted();
            }
        });
    }

    /**
     * Takes an absolute position; at or past the window end it pauses, arms needsStartSeek and
     * pins the position, e.g. window 2000–8000 and position 8050 give progress 6000.
     */
    private void updateProgress(int currentPosition) {
        if (currentPosition >= this.endPosition) {
            this.pause();
            this.needsStartSeek = true;
            currentPosition = this.endPosition;
        }

        if (this.seekBar.isEnabled()) {
            this.seekBar.setProgress(currentPosition - this.startPosition);
        }

        this.updateTimeLabels();
    }

    /**
     * Example: 3725000 ms gives 3725 s, so h=1, m=2, s=5 and "1:02:05"; 65000 ms gives "01:05"
     * since hours are shown only when non-zero.
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int s = seconds % 60;
        int m = seconds / 60 % 60;
        int h = seconds / 3600;
        Formatter formatter = new Formatter();
        return h > 0 ? formatter.format(Locale.US, "%d:%02d:%02d", h, m, s).toString() : formatter.format(Locale.US, "%02d:%02d", m, s).toString();
    }

    private boolean isControlsVisible() {
        return this.controlsVisible;
    }

    /**
     * The current label shows the offset into the window, not the absolute time; the total label
     * shows the window length.
     */
    private void updateTimeLabels() {
        this.currentTimeText.setText(this.formatTime(this.seekBar.getProgress()));
        this.totalTimeText.setText(this.formatTime(this.endPosition - this.startPosition));
    }

    /**
     * Without a player, as after an error, a centred toast is shown; before the first prepare a
     * tap does nothing.
     */
    private void togglePlayback() {
        if (this.videoView == null) {
            Toast toast = Toast.makeText(this.getContext().getApplicationContext(), R.string.cannot_play_video, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (this.prepared) {
            if (this.videoView.isPlaying()) {
                this.pause();
            } else {
                this.play();
            }
        }
    }

    /**
     * Only user drags after prepare are handled; progress is turned back into an absolute time,
     * e.g. start 2000 plus progress 1500 seeks to 3500.
     */
    private void onSeekProgressChanged(int progress, boolean fromUser) {
        if (this.prepared && fromUser) {
            int newPosition = progress + this.startPosition;
            // Polling is stopped so it cannot move the thumb during the drag; onStopTrackingTouch
            // restarts it.
            progressHandler.removeMessages(2);
            // At the start needsStartSeek is cleared since the player is already there; at the end
            // updateProgress pauses and sets it again.
            if (newPosition <= this.startPosition) {
                this.updateProgress(this.startPosition);
                newPosition = this.startPosition;
                this.needsStartSeek = false;
            } else if (newPosition >= this.endPosition) {
                this.updateProgress(this.endPosition);
                newPosition = this.endPosition;
            } else {
                this.needsStartSeek = false;
                this.updateTimeLabels();
            }

            this.seekTo(newPosition);
        }
    }

    public int getCurrentPosition() {
        return this.videoView != null && this.prepared ? this.videoView.getCurrentPosition() : 0;
    }

    /**
     * -1 means there is no player; this is the player's duration, not the trim window's.
     */
    public int getDuration() {
        return this.videoView != null ? this.videoView.getDuration() : -1;
    }

    public int getEndPosition() {
        return this.endPosition;
    }

    public int getStartPosition() {
        return this.startPosition;
    }

    public int getTotalDuration() {
        return this.totalDuration;
    }

    public int getTrimDuration() {
        return this.endPosition - this.startPosition;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Forces an exact size matching aspectRatio inside the padding by shrinking whichever side is
     * too long.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (this.aspectRatio > 0.0D) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            // Keeps the width/height division below from dividing by zero.
            if (height <= 0) {
                height = 1;
            }

            int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
            int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
            width -= horizontalPadding;
            height -= verticalPadding;
            double viewRatio = (double) width / (double) height;
            // Positive when the view is too tall for the ratio, e.g. ratio about 1.78 and
            // 1080×1920 give 1.78/0.5625−1 ≈ 2.16, so height becomes 1080/1.78 ≈ 607.
            double aspectDifference = this.aspectRatio / viewRatio - 1.0D;
            // Only force an exact size when the ratio is off by more than 1%
            if (!(Math.abs(aspectDifference) < 0.01D)) {
                if (aspectDifference > 0.0D) {
                    height = (int) ((double) width / this.aspectRatio);
                } else {
                    width = (int) ((double) height * this.aspectRatio);
                }

                width += horizontalPadding;
                height += verticalPadding;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Negative values throw; layout is requested only when the ratio actually changes.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0.0D) {
            throw new IllegalArgumentException();
        } else {
            if (this.aspectRatio != aspectRatio) {
                this.aspectRatio = aspectRatio;
                this.requestLayout();
            }

        }
    }


    /**
     * A null listener hides the trim button again.
     */
    public void setOnTrimClickListener(OnClickListener listener) {
        this.trimButton.setOnClickListener(listener);
        this.trimButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }


    /**
     * Treats the string as a local file path; null is ignored.
     */
    public void setVideoPath(String path) {
        if (path == null) {
        } else {
            this.setVideoURI(Uri.fromFile(new File(path)));
        }
    }

    /**
     * Seeks to the window start only when needsStartSeek is set; otherwise it returns to
     * resumePosition, such as a spot saved by rememberPositionAndPause. Nothing happens before the
     * first prepare.
     */
    public void seekToStart() {
        if (this.prepared && this.videoView != null) {
            if (this.needsStartSeek) {
                this.resumePosition = this.startPosition;
            }

            this.videoView.post(new Runnable() {
                @Override
                public void run() {
                    CutVideoView.this.seekTo(CutVideoView.this.resumePosition);
                }
            });
        }
    }

    /**
     * pause does nothing when not playing; the player is released but the videoView reference is
     * kept.
     */
    public void stopPlayback() {
        this.pause();
        this.releasePlayer();
    }

    /**
     * Ignores null and duplicates; listeners added before setVideoPath run before the internal one
     * on the first prepare.
     */
    public void addOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        if (l != null && !this.preparedListeners.contains(l)) {
            this.preparedListeners.add(l);
        }

    }

    /**
     * A non-positive duration is ignored; a requested window longer than the video becomes the
     * whole video, e.g. total 5000 with 0–8000 gives 0–5000, and other bad values are clamped by
     * setTrimBounds.
     */
    public void initTrimRange(int totalDuration, int initialStart, int initialEnd) {
        if (totalDuration <= 0) {
        } else {
            int start = initialStart;
            int end = initialEnd;
            if (initialEnd - initialStart > totalDuration) {
                start = 0;
                end = totalDuration;
            }

            this.minBound = 0;
            this.maxBound = totalDuration;
            // Must be set before setTrimBounds, which returns early without it.
            this.hasDuration = true;
            this.totalDuration = totalDuration;
            this.setTrimBounds(start, end);
        }
    }

    /**
     * Ignores times outside the window and any call before prepare; times under 100 ms are raised
     * to 100.
     */
    public void seekTo(int time) {
        if (time < this.startPosition) {
        } else if (time > this.endPosition) {
        } else if (this.videoView != null && this.prepared) {
            if (time < 100) {
                time = 100;
            }

            this.videoView.seekTo(time);
        }
    }

    /**
     * Requires hasDuration. A start outside 0..maxBound becomes 0, and an end past maxBound or
     * before start becomes maxBound, e.g. maxBound 10000 with 3000–2000 gives 3000–10000.
     */
    public void setTrimBounds(int start, int end) {
        if (!this.hasDuration) {
        } else {
            if (start < this.minBound || start > this.maxBound || start > end || end > this.maxBound) {
                if (start < 0 || start > this.maxBound) {
                    start = 0;
                }

                if (start > end || end > this.maxBound) {
                    end = this.maxBound;
                }
            }

            // Both ends are stored before seekTo, which checks the time against the new window.
            this.endPosition = end;
            this.startPosition = start;
            this.seekTo(start);
            // Progress 0 now means the window start; updateProgress also refreshes the labels.
            this.seekBar.setMax(this.endPosition - this.startPosition);
            this.updateProgress(this.startPosition);
            this.resumePosition = this.startPosition;
        }
    }

    /**
     * Stores the current position even when it lies outside the window; handlePrepared resets such
     * a value to the start, while seekToStart passes it to seekTo, which ignores it.
     */
    public void rememberPositionAndPause() {
        if (this.prepared && this.videoView != null) {
            this.resumePosition = this.videoView.getCurrentPosition();
        }

        this.pause();
    }

    public void addOnErrorListener(IMediaPlayer.OnErrorListener l) {
        if (l != null && !this.errorListeners.contains(l)) {
            this.errorListeners.add(l);
        }

    }

    /**
     * Reapplies a window and arms needsStartSeek; when an error dropped the player after a
     * successful prepare, it reloads the stored uri to rebuild it.
     */
    public void restoreTrimRange(int initialStartPosition, int initialEndPosition) {
        if (!this.hasDuration) {
        } else {
            this.needsStartSeek = true;
            this.setTrimBounds(initialStartPosition, initialEndPosition);
            if (this.prepared && this.videoView == null) {
                this.seekBar.setEnabled(true);
                this.setupVideoView();
                this.videoView.setVisibility(View.VISIBLE);
                this.setVideoURI(this.videoUri);
            }

        }
    }


    public void releasePlayer() {
        if (this.videoView != null) {
            this.videoView.release();
        }

    }

    /**
     * Holds the view weakly so queued messages do not keep it strongly reachable; each message
     * reports the position and, while playing, queues the next one 10 ms later, so polling stops
     * by itself once playback stops.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<CutVideoView> viewRef;

        ProgressHandler(CutVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        public void handleMessage(Message msg) {
            CutVideoView view = this.viewRef.get();
            if (view != null && view.videoView != null) {
                view.updateProgress(view.videoView.getCurrentPosition());
                if (view.videoView.isPlaying()) {
                    this.sendEmptyMessageDelayed(2, 10L);
                }
            }

        }
    }
}
