/*
 * Provides a playback control overlay for a MediaPlayerControl. setAnchorView inflates the
 * controls layout and wires the play/pause, rewind, forward and seek bar views, and setMediaPlayer
 * supplies the player the listeners query. Two loops keep the display current: message 2 on
 * messageHandler updates progress on each second boundary while the controls are shown, playing
 * and not dragged, and updateProgressTask on handler refreshes the icon and progress every 200 ms.
 * Message 1 clears showing after the timeout given to showWithTimeout. setMediaPlayer must come
 * before show, key or seek events, because those call the player without a null check.
 */
package com.calvoto.bestmp3audioeditor.videoplayer;

import mediacontrol.MediaControllerView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import controller.ControllerListener;

import com.calvoto.bestmp3audioeditor.R;

import java.util.Formatter;
import java.util.Locale;

class VideoMediaController extends FrameLayout implements MediaControllerView {

    private MediaController.MediaPlayerControl player;
    private View anchorView;
    private Context context;
    private View rootView;
    private ProgressBar progressBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * Set by showWithTimeout and cleared by hide. The views stay attached either way; the flag
     * gates the per-second tick.
     */
    private boolean showing;
    /**
     * True while the user holds the seek bar thumb. updateProgress then returns 0 without touching
     * the views, so it doesn't fight the drag.
     */
    private boolean dragging;
    private FrameLayout pauseButton;
    /**
     * Created only by the one-argument constructor and used for the 200 ms refresh loop.
     */
    private Handler handler;
    StringBuilder formatBuilder;
    Formatter formatter;
    private ImageView playPauseIcon;
    private ControllerListener controlsListener;
    /**
     * seekEnabled turns on rewind and forward. seekLocked, once set by disableSeeking, keeps them
     * off because nothing clears it. The seek bar ignores both flags.
     */
    private boolean seekEnabled = false;
    private boolean seekLocked = false;

    private Runnable updateProgressTask = new Runnable() {

        @Override
        public void run() {
            if (rootView != null) {
                updatePlayPauseButton();
                updateProgress();
            }
        }
    };

    /**
     * Message 1 hides the controls. Message 2 updates progress and reschedules itself.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case 1:
                    hide();
                    break;
                case 2:
                    pos = updateProgress();
                    if (!dragging && showing && player.isPlaying()) {
                        msg = obtainMessage(2);
                        // The delay lands the next tick on the next whole second. At 12,340 ms it
                        // waits 660 ms, so the current-time text changes just as the second turns.
                        sendMessageDelayed(msg, 1000 - pos % 1000);
                    }
                    break;
            }
        }
    };

    private OnClickListener pauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            doPauseResume();
            showWithTimeout(3000);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up for the whole drag. The per-second tick is
            // stopped so it can't move the bar under the finger.
            showWithTimeout(3600000);
            dragging = true;
            messageHandler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags seek. The setProgress call in updateProgress also fires this
            // callback, with fromuser false.
            if (!fromuser) {
                return;
            }

            // Progress runs from 0 to 1000, and the long arithmetic keeps long media from
            // overflowing int. Example: a duration of 240,000 ms at progress 250 seeks to 60,000
            // and shows 01:00.
            long newposition = (long) player.getDuration() * progress / 1000L;
            player.seekTo((int) newposition);
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing dragging first lets updateProgress run again, and message 2 then restarts
            // the tick.
            dragging = false;
            updateProgress();
            updatePlayPauseButton();
            showWithTimeout(3000);
            messageHandler.sendEmptyMessage(2);
        }
    };

    private OnClickListener rewindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Rewind steps back 5000 ms and forward jumps 15000 ms. Both do nothing unless seeking
            // is enabled and not locked.
            if (!seekEnabled || seekLocked) {
                return;
            }
            long pos = player.getCurrentPosition();
            pos -= 5000;
            player.seekTo((int) pos);
            updateProgress();
            showWithTimeout(3000);
        }
    };

    private OnClickListener forwardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!seekEnabled || seekLocked) {
                return;
            }

            long pos = player.getCurrentPosition();
            pos += 15000;
            player.seekTo((int) pos);
            updateProgress();
            showWithTimeout(3000);
        }
    };

    /**
     * The two-argument constructor stores the context. The handler is made here afterwards, on the
     * calling thread's looper.
     */
    public VideoMediaController(Activity context) {
        this(context, true);
        handler = new Handler();
    }

    private void updatePlayPauseButton() {
        if (rootView == null || pauseButton == null) {
            return;
        }

        // pause icon while playing, play icon otherwise
        if (player.isPlaying()) {
            playPauseIcon.setImageResource(R.drawable.ic_video_pause);
        } else {
            playPauseIcon.setImageResource(R.drawable.ic_video_play);
        }

        // updateProgressTask calls this method again. Once started, the button and progress keep
        // refreshing every 200 ms until the controller leaves the window; the pending refresh is
        // replaced, so each call keeps a single loop.
        handler.removeCallbacks(updateProgressTask);
        handler.postDelayed(updateProgressTask, 200);
    }

    private void doPauseResume() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }

        updatePlayPauseButton();
    }

    private String formatTime(int timeMs) {
        // Example: 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s, which gives "1:02:05". 65,000 ms
        // has no hours and gives "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends into formatBuilder, so it is emptied before each use.
        formatBuilder.setLength(0);

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void initWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

        params.token = null;
        params.windowAnimations = 0;
    }

    public VideoMediaController(Activity context, boolean useFastForward) {
        super(context);
        this.context = context;
        initWindowParams();
    }

    /**
     * Each control is looked up by id and may be absent. The progress view is cast to SeekBar, so
     * the layout's mediacontroller_progress must be one.
     */
    private void initControllerViews(View v) {
        FrameLayout rew = v.findViewById(R.id.fast_rewind);
        FrameLayout ffwd = v.findViewById(R.id.fast_forward);
        pauseButton = v.findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        if (rew != null) {
            rew.setOnClickListener(rewindListener);
        }

        if (ffwd != null) {
            ffwd.setOnClickListener(forwardListener);
        }

        playPauseIcon = v.findViewById(R.id.iv_play);

        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
                seeker.setProgress(0);
            }

            // A max of 1000 gives the per-mille scale that updateProgress and the seek listener
            // both use.
            progressBar.setMax(1000);
        }

        totalTimeView = v.findViewById(R.id.time);
        currentTimeView = v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        rootView.setSoundEffectsEnabled(false);
        rootView.setOnClickListener(null);
        // Each control gets a ControlsTouchListener, so presses and releases reach
        // controlsListener. The buttons still get their clicks because the listener returns false
        // for them.
        rootView.setOnTouchListener(new ControlsTouchListener());

        if (pauseButton != null) {
            pauseButton.setOnTouchListener(new ControlsTouchListener());
        }

        if (ffwd != null) {
            ffwd.setOnTouchListener(new ControlsTouchListener());
        }

        if (rew != null) {
            rew.setOnTouchListener(new ControlsTouchListener());
        }
        progressBar.setOnTouchListener(new ControlsTouchListener());
    }

    /**
     * A player whose canPause returns false leaves the pause button disabled. An
     * IncompatibleClassChangeError from that call is ignored, and the button keeps its state.
     */
    private void disableUnsupportedButtons() {
        try {
            if (pauseButton != null && player != null && !player.canPause()) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Play/pause keys act once per press, on the first ACTION_DOWN. They are consumed for
        // every event, including repeats and ACTION_UP.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                showWithTimeout(3000);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePlayPauseButton();
                showWithTimeout(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePlayPauseButton();
                showWithTimeout(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Volume and camera keys pass through without showing the controls.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }

            return true;
        }

        // Any other key shows the controls for 3 s before normal dispatch.
        showWithTimeout(3000);
        return super.dispatchKeyEvent(event);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onFinishInflate() {
        // Re-wires the controls if a layout is already attached. super.onFinishInflate is not
        // called.
        if (rootView != null) {
            initControllerViews(rootView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: the refresh loop and the tick stop, so they no longer hold it.
        handler.removeCallbacks(updateProgressTask);
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoMediaController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoMediaController.class.getName());
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showWithTimeout(3000);
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }

        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        // Runs after enabling, so the pause button stays disabled for a player that can't pause.
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setAnchorView(View view) {
        // Any earlier controller view is discarded and a fresh one is inflated.
        anchorView = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    public void setControlsListener(ControllerListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    /**
     * A press reports onHide and a release reports onShow to controlsListener, for touches on any
     * control.
     */
    private class ControlsTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (controlsListener != null) {
                    controlsListener.onHide();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (controlsListener != null) {
                    controlsListener.onShow();
                }
            }

            // only touches on the root view are consumed
            return v == rootView;
        }
    }

    @Override
    public void show() {
        // A zero timeout schedules no hide, so the controls stay until hide is called.
        showWithTimeout(0);
    }

    /**
     * The layout is inflated with no parent. setAnchorView then adds it with MATCH_PARENT params.
     */
    protected View makeControllerView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.video_player_media_controller, null);
        initControllerViews(rootView);
        return rootView;
    }

    public void refreshUi() {
        // Also starts or restarts the 200 ms loop through updatePlayPauseButton.
        updatePlayPauseButton();
        updateProgress();
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        // Starts the 200 ms loop only if the controller views already exist. Before setAnchorView,
        // this call just stores the player.
        updatePlayPauseButton();
    }

    public void enableSeeking() {
        seekEnabled = true;
    }

    @Override
    public void showWithTimeout(int timeout) {
        // On the first show only, progress, focus and button state are set up. Later calls just
        // refresh and reschedule.
        if (!showing && anchorView != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            disableUnsupportedButtons();
            showing = true;
        }

        updatePlayPauseButton();
        // Message 2 starts the per-second tick, which stops on its own once the player pauses, a
        // drag begins or the controls are hidden.
        messageHandler.sendEmptyMessage(2);
        Message msg = messageHandler.obtainMessage(1);
        if (timeout != 0) {
            // Earlier hide timers are dropped, so only the latest timeout counts. Example: calling
            // showWithTimeout(3000) again two seconds after the first call hides the controls
            // three seconds after the second call.
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void disableSeeking() {
        seekLocked = true;
    }

    @Override
    public void hide() {
        // Without an anchor the controls were never shown, so there is nothing to hide.
        if (anchorView == null) {
            return;
        }

        if (showing) {
            try {
                // Hiding only stops the per-second tick and clears showing. The 200 ms loop keeps
                // running.
                messageHandler.removeMessages(2);
            } catch (IllegalArgumentException ex) {
            }

            showing = false;
        }
    }

    /**
     * Returns the current position in ms, which the tick uses for its delay. It returns 0 when
     * there is no player or the user is dragging.
     */
    public int updateProgress() {
        if (player == null || dragging) {
            return 0;
        }

        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // Example: position 60,000 of 240,000 ms gives 250 of 1000. A duration of 0 or
                // less leaves the bar unchanged, which avoids a division by zero.
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }

        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }
}
