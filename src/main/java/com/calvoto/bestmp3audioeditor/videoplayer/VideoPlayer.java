/*
 * Plays one local video file in an activity, with a toolbar that slides up and a controller bar
 * that slides down to hide them. Views and the controller are built in onStorageReady. Each
 * onStart reads the intent's data URI, resolves it to a path, sets the title and prepares the
 * player. Each onStop records the position and whether playback was paused, then releases the
 * player, so the next prepare can seek back and resume in the same state. The controls share
 * controlsHidden, the two animators and one delayed hide task on the handler. Errors before the
 * first prepare hand the file to another app and close this screen.
 */
package com.calvoto.bestmp3audioeditor.videoplayer;

import app.media.FileUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import controller.ControllerListener;

import app.media.MediaUtils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.BaseToolbarActivity;
import com.calvoto.bestmp3audioeditor.videoplayer.ijkvideoview.IjkVideoView;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayer extends BaseToolbarActivity {

    /**
     * Set in onStorageReady; savePosition checks it for null because it is used from lifecycle
     * callbacks.
     */
    IjkVideoView videoView;
    Handler handler = new Handler();
    private ViewGroup controllerContainer;
    private VideoMediaController mediaController;
    /**
     * Stays true until the first onPrepared. After that, every prepare seeks to playbackPosition,
     * including the reload in onStart after onStop released the player.
     */
    private boolean firstPrepare = true;
    /**
     * Tells onError whether playback ever started, which decides between handing off to an
     * external app and closing with a message.
     */
    private boolean prepared = false;
    private ProgressBar progressBar;
    private GestureDetector gestureDetector;
    /**
     * Only changed in the hide and show animations' end listeners, so it can lag the on-screen
     * state while a slide is running.
     */
    private boolean controlsHidden;
    /**
     * Captured in onStop and inverted into the autoPlay flag on reload, so a video paused before
     * the screen stopped stays paused when it returns.
     */
    private boolean wasPaused;
    private Toolbar toolbar;
    private ViewPropertyAnimator controllerAnimator;
    private ViewPropertyAnimator toolbarAnimator;
    private String videoPath;
    /**
     * Saved from the player before each release and restored by the seek in onPrepared;
     * onNewIntent and onCompletion reset it to 0.
     */
    private int playbackPosition;


    /**
     * Starts this activity for the file at path. An empty title makes the screen show the file's
     * name instead.
     */
    public static void launch(Context context, String path, String title) {
        context.startActivity(createIntent(context, path, title));
    }

    private static Intent createIntent(Context context, String path, String title) {
        return new Intent(context, VideoPlayer.class)
                .setData(Uri.fromFile(new File(path)))
                .putExtra(Intent.EXTRA_TITLE, title);
    }

    /**
     * Listeners are set before setVideoURI so that the info, error and prepare events of this load
     * reach them.
     */
    private void preparePlayer(final boolean autoPlay) {

        videoView.setOnInfoListener(infoListener);

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The controls are snapped away and seeking is disabled so nothing acts on a
                // failed player while this activity exits.
                hideControls(0);
                mediaController.disableSeeking();

                if (!prepared) {
                    openInExternalApp(true);
                } else {
                    showToast(getString(R.string.error_while_playing_video));
                    finish();
                }

                // Returning true reports the error as handled by this listener.
                return true;
            }
        });

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {

                prepared = true;

                // Example: onStop saved position 42000, onStart reloads the same file, and this
                // seek resumes at 42000 instead of 0.
                if (!firstPrepare) {
                    videoView.seekTo(playbackPosition);
                }

                firstPrepare = false;

                if (autoPlay) {
                    videoView.start();
                }

                // Seeking stays off until a source is prepared, and onError turns it off again.
                mediaController.enableSeeking();

            }

        });

        videoView.requestFocus();
        videoView.setVideoURI(Uri.fromFile(new File(videoPath)));
    }

    /**
     * Slides both bars back to translation 0 over duration. With autoHide, the hide task is queued
     * 3000 later; without it, any pending hide is cancelled so the controls stay up.
     */
    private void showControls(long duration, boolean autoHide) {

        if (autoHide) {
            handler.postDelayed(hideControlsTask, 3000);
        } else {
            handler.removeCallbacks(hideControlsTask);
        }

        toolbarAnimator = toolbar.animate()
                .translationY(0)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controlsHidden = false;
                    }
                });

        controllerAnimator = controllerContainer.animate()
                .translationY(0)
                .setDuration(duration);

        toolbarAnimator.start();
        controllerAnimator.start();

    }

    /**
     * Hides the controls first so the toolbar and bar start off-screen while the new source loads.
     */
    private void loadVideoFromIntent() {

        hideControls(0);
        Uri uri = getIntent().getData();

        if (uri == null) {
            // A missing URI leaves videoPath unset, so this path shows the invalid-path message
            // and finishes.
            openInExternalApp(true);
            return;
        }

        videoPath = FileUtils.getPathFromUri(this, uri);

        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);

        setToolbarTitle(TextUtils.isEmpty(title) ? FileUtils.getFileName(videoPath) :
                title);

        // Autoplay unless the video was paused when the screen last stopped; on the very first
        // start wasPaused is false, so playback begins at once.
        preparePlayer(!wasPaused);

    }

    /**
     * Offers the file to other apps through a chooser, but only when at least one activity can
     * handle the intent. finishAfter closes this screen whether or not a chooser was shown.
     */
    private void openInExternalApp(boolean finishAfter) {

        if (!TextUtils.isEmpty(videoPath)) {

            PackageManager packageManager = getPackageManager();
            Intent intent = MediaUtils.createOpenFileIntent(this, videoPath);

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
            }

        } else {
            showToast(getString(R.string.invalid_video_path));
        }

        if (finishAfter) {
            finish();
        }

    }

    private void showToast(String message) {

        if (TextUtils.isEmpty(message)) return;

        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    private void toggleControls() {
        if (controlsHidden) {
            // Auto-hide is requested only while playing, so controls shown on a paused video stay
            // until tapped again.
            showControls(700, videoView.isPlaying());
        } else {
            hideControls(700);
        }
    }

    /**
     * Reads the position before release, since it must come from the live player; callers that
     * want a fresh start reset playbackPosition afterwards.
     */
    private void savePosition() {

        if (videoView != null) {
            playbackPosition = videoView.getCurrentPosition();
            videoView.release();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the player may already have been released in onStop, and
        // this call releases it again.
        savePosition();

        if (controllerAnimator != null) {
            controllerAnimator.cancel();
        }

        if (toolbarAnimator != null) {
            toolbarAnimator.cancel();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Releases the current player. The position is then reset so the new video starts at 0,
        // since firstPrepare is already false and onPrepared will seek. A stopped screen loads the
        // new data in onStart() through getIntent(); one in the foreground gets no onStart(), so
        // it loads it here.
        savePosition();
        playbackPosition = 0;
        setIntent(intent);
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            loadVideoFromIntent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            // Unlike home, this does not return early, so the item also reaches the superclass
            // handler.
            case R.id.action_external:
                openInExternalApp(false);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start because onStop released the player; the position is restored in
        // onPrepared.
        loadVideoFromIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();

        hideControls(700);
        // Read before savePosition releases the player, so it reflects the state at the moment the
        // screen stopped.
        wasPaused = !videoView.isPlaying();
        savePosition();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    Runnable hideControlsTask = new Runnable() {
        public void run() {
            hideControls(700);
        }
    };

    /**
     * Moves the toolbar up by its own height and the controller down by the controls height, fully
     * off-screen; a duration of 0 jumps there at once.
     */
    private void hideControls(long duration) {
        int controlsHeight = getResources().getDimensionPixelOffset(R.dimen.video_player_controls_height);
        int toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.video_player_toolbar_height);

        // Drops any queued auto-hide so that an earlier timer cannot fire again after a manual
        // hide.
        handler.removeCallbacks(hideControlsTask);

        toolbarAnimator = toolbar.animate()
                .translationY(-toolbarHeight)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controlsHidden = true;
                    }
                });

        controllerAnimator = controllerContainer.animate()
                .translationY(controlsHeight)
                .setDuration(duration);

        toolbarAnimator.start();
        controllerAnimator.start();
    }


    private IjkVideoView.PlayCallback playCallback = new IjkVideoView.PlayCallback() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {

            // Any running slide is cancelled first so the show animation below is not fought by a
            // hide still in progress.
            if (controllerAnimator != null) {
                controllerAnimator.cancel();
            }

            if (toolbarAnimator != null) {
                toolbarAnimator.cancel();
            }

            showControls(700, false);
            // Rewinds to the start so the play button replays the video; the controls stay visible
            // with no auto-hide.
            playbackPosition = 0;
            videoView.seekTo(playbackPosition);
            if (mediaController != null) {
                mediaController.refreshUi();
            }

        }

        @Override
        public void onStart(IMediaPlayer iMediaPlayer) {

            progressBar.setVisibility(View.INVISIBLE);

            // Restarts the 3000 countdown from this start, replacing any timer already queued.
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 3000);

        }

        @Override
        public void onBufferingEnd(IMediaPlayer iMediaPlayer) {
            progressBar.setVisibility(View.INVISIBLE);
            // Shows the controls once buffering ends and cancels any pending auto-hide.
            showControls(700, false);
        }
    };

    // Shows the progress bar while the player is buffering.
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

            // Returns true only for the buffering start and end codes it handles; every other info
            // code is reported as not handled.
            switch (what) {

                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;

            }

            return false;
        }


    };

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {

        setContentView(R.layout.video_player);

        toolbar = getToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        View parentView = findViewById(R.id.root);

        // Only a confirmed single tap toggles the controls, so a double tap's first touch does not
        // toggle them.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControls();
                return true;
            }

        });

        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progress_bar);

        mediaController = new VideoMediaController(this);
        mediaController.setAnchorView(parentView);
        mediaController.setControlsListener(new ControllerListener() {
            @Override
            public void onHide() {
                handler.removeCallbacks(hideControlsTask);

                if (toolbarAnimator != null) {
                    toolbarAnimator.cancel();
                }

                if (controllerAnimator != null) {
                    controllerAnimator.cancel();
                }

                toolbar.clearAnimation();
                controllerContainer.clearAnimation();
                showControls(0, false);
            }

            @Override
            public void onShow() {
                // The next auto-hide is queued only while the video plays, so a paused video keeps
                // its controls visible.
                if (videoView != null && videoView.isPlaying()) {
                    handler.postDelayed(hideControlsTask, 3000);
                }
            }


        });

        // The container is looked up after the listener is built, which only touches it later,
        // when an event fires.
        controllerContainer = findViewById(R.id.controller_view);
        controllerContainer.addView(mediaController);

        videoView.setMediaController(mediaController);
        videoView.setPlayCallback(playCallback);


    }
}
