/*
 * Draws an audio waveform as one vertical line per pixel column, with a selected range, a playback
 * marker and dashed borders, and forwards touches to a TouchListener. loadFile either decodes the
 * file through DecodeTask or first runs AudioCutter via SoundFileCallback and then decodes its
 * output. The Decode runnables return results on the main thread and call setSoundFile.
 * computeWaveformGains turns frame gains into a normalized envelope with one value per column,
 * which onDraw converts lazily into line heights. The package-private fields are the state shared
 * with those helpers.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import app.media.FileUtils;

import soundfile.SoundFile;

import app.media.MathUtils;

import media.cutter.AudioCutter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvoto.bestmp3audioeditor.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import tasks.TaskRunner;

public class WaveformView extends View {
    /**
     * Column count for envelope and line heights; it is latched from the first positive width seen
     * and none of this code changes it afterwards, so both arrays share one length.
     */
    private int width = 0;

    public interface TouchListener {
        void onTouchStart(float x);

        void onTouchMove(float x);

        void onTouchEnd();

        void onDrawn();
    }

    private SoundFile soundFile;
    private double[] envelope;
    private int[] lineHeights;
    private int duration;
    /**
     * Column of the playback marker; -1 matches no column, so no marker is drawn.
     */
    private int playbackPosition;
    /**
     * Read by background callbacks; set by cancel and reset to false only by the constructor and
     * loadFile.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Selection bounds in pixel columns, start inclusive and end exclusive, compared with the
     * column index in onDraw.
     */
    private int startPosition;
    private int endPosition;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null once loadFallback has run; the empty and fallback runnables read that as the
     * fallback already used.
     */
    AudioCutter soundFileLoader;
    private Paint selectedPaint;
    private Paint unselectedPaint;
    private Paint unselectedBackgroundPaint;
    private Paint borderPaint;
    private Paint playbackPaint;
    private TouchListener listener;
    long lastProgressTime;
    /**
     * Makes loadFile ignore calls while a load is running; the helper classes clear it.
     */
    boolean loading = false;

    public WaveformView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        cancelled.set(false);
        setFocusable(false);
        final Resources res = getResources();
        final Paint gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setColor(res.getColor(R.color.grid_line));
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(res.getColor(R.color.waveform_selected));
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(res.getColor(R.color.waveform_unselected));
        unselectedBackgroundPaint = new Paint();
        unselectedBackgroundPaint.setAntiAlias(false);
        unselectedBackgroundPaint
                .setColor(res.getColor(R.color.waveform_unselected_bkgnd_overlay));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(1.5f);
        borderPaint.setPathEffect(new DashPathEffect(new float[] {
                3.0f, 2.0f
        }, 0.0f));
        borderPaint.setColor(res.getColor(R.color.selection_border));
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(res.getColor(R.color.playback_indicator));
        soundFile = null;
        envelope = null;
        lineHeights = null;
        playbackPosition = -1;
        startPosition = 0;
        endPosition = 0;
    }

    /**
     * Called on the main thread with a decoded file. The envelope is built only once the width is
     * known; otherwise onSizeChanged builds it later. Clearing lineHeights makes the next draw
     * rescale. Duration is not read from the SoundFile, so setDuration is still needed before
     * anything draws.
     */
    final void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        if (width <= 0) {
            width = getMeasuredWidth();
        }
        if (width > 0) {
            computeWaveformGains();
            lineHeights = null;
            invalidate();
        }
    }

    private void computeWaveformGains() {
        final SoundFile sfTmp = soundFile;
        if (sfTmp == null || sfTmp.getNumFrames() <= 0) {
            return;
        }
        final int numFrames = sfTmp.getNumFrames();
        int[] frameGains = sfTmp.getFrameGains();
        final double[] smoothedGains = new double[numFrames];
        // Smooth each frame's gain with its neighbours
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            // Edge frames average two values and inner ones three: gains 3, 6, 9, 12 smooth to
            // 4.5, 6, 9, 10.5.
            smoothedGains[0] = (frameGains[0] / 2.0) + (frameGains[1] / 2.0);
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (frameGains[i - 1] / 3.0) + (frameGains[i] / 3.0) + (frameGains[i + 1] / 3.0);
            }
            smoothedGains[numFrames - 1] = (frameGains[numFrames - 2] / 2.0) + (frameGains[numFrames - 1] / 2.0);
        }
        // Starting at 1.0 means quiet files are never scaled up; only a maximum above 255 shrinks
        // gains, e.g. a maximum of 510 gives a scale factor of 0.5.
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }
        // Build a histogram of the scaled gains in the range 0..255
        final int[] histogram = new int[256];
        int maxHistogramGains = 0;
        for (int i = 0; i < numFrames; i++) {
            int gain = (int) (smoothedGains[i] * scaleFactor);
            if (gain < 0) {
                gain = 0;
            }
            if (gain > 255) {
                gain = 255;
            }
            if (gain > maxHistogramGains) {
                maxHistogramGains = gain;
            }
            histogram[gain]++;
        }
        // Lower bound: skip the quietest 5% of frames
        double minGain = 0.0;
        int sum = 0;
        // Integer division means fewer than 20 frames skip nothing; minGain ends one past the bin
        // where the count reaches 5%, e.g. 50 of 1000 frames.
        while (minGain < 255.0 && sum < numFrames / 20) {
            sum += histogram[(int) minGain];
            minGain += 1.0;
        }
        // Upper bound: skip the loudest 1% of frames
        double upperGain = maxHistogramGains;
        sum = 0;
        while (upperGain > 2.0 && sum < numFrames / 100) {
            sum += histogram[(int) upperGain];
            upperGain -= 1.0;
        }
        // When nearly all frames share one level (silence, a steady tone) the two bounds meet or
        // cross; the gains are then scaled from 0 up to the loudest, so silence stays flat.
        if (upperGain <= minGain) {
            minGain = 0.0;
            // At least 1, so an all-silent file whose top bin is 0 still divides by a positive
            // range below.
            upperGain = Math.max(maxHistogramGains, 1);
        }
        for (int i = 0; i < numFrames; i++) {
            // Maps minGain..upperGain to 0..1, then squares it: with bounds 10 and 110, a scaled
            // gain of 60 gives 0.5, stored as 0.25.
            double gain = (smoothedGains[i] * scaleFactor - minGain) / (upperGain - minGain);
            if (gain < 0.0) {
                gain = 0.0;
            }
            if (gain > 1.0) {
                gain = 1.0;
            }
            smoothedGains[i] = gain * gain;
        }
        // Resample the normalized gains to the view's width
        final int width = this.width;
        final double convertedWidth = width;
        double numerator = numFrames;
        // Columns per frame: exactly 1 copies the gains, below 1 averages two neighbouring frames
        // per column, and above 1 spreads each frame over several columns.
        final double zoomFactor = convertedWidth / numerator;
        this.envelope = new double[width];
        if (zoomFactor == 1.0) {
            System.arraycopy(smoothedGains, 0, this.envelope, 0, width);
        } else if (zoomFactor < 1.0) {
            for (int i = 0; i < this.width; i++) {
                // Example: 100 columns over 400 frames gives a zoom of 0.25, so column 10 maps to
                // 40.5 and averages frames 40 and 41; the clamp to numFrames - 2 keeps startIndex
                // + 1 in range.
                final double position = (i / zoomFactor) + 0.5;
                final int startIndex = MathUtils.clampInt((int) position, 0, numFrames - 2);
                if (startIndex + 1 < numFrames) {
                    this.envelope[i] = (smoothedGains[startIndex] + smoothedGains[startIndex + 1]) * 0.5;
                } else {
                    this.envelope[i] = smoothedGains[startIndex];
                }
            }
        } else {
            this.envelope = new double[width];
            int startIndex = 0;
            for (int i = 0; i < this.width; i++) {
                // Column 0 takes half of frame 0, so the first column is drawn at half height.
                if (i == 0) {
                    this.envelope[0] = (smoothedGains[0] * 0.5);
                } else if (i % 2 != 0 || numFrames <= 1) {
                    // Odd columns repeat the frame chosen by the previous even column; with a
                    // single frame every column repeats it, keeping the clamp below away from an
                    // empty 1..0 range.
                    this.envelope[i] = smoothedGains[startIndex];
                } else {
                    // Example: 400 columns over 100 frames gives a zoom of 4; column 2 picks index
                    // 1 and averages frames 0 and 1, while column 8 gets 2.5, truncated to 2, and
                    // averages frames 1 and 2.
                    startIndex = MathUtils.clampInt((int) ((i / zoomFactor) + 0.5), 1, numFrames - 1);
                    this.envelope[i] = (smoothedGains[startIndex - 1] + smoothedGains[startIndex]) * 0.5;
                }
            }
        }
    }

    /**
     * Reached from loadFile and from SoundFileCallback once AudioCutter has written its output.
     */
    final void loadAsyncDecoder(final File aInputFile, WaveformView.LoadCallback listener) {
        if (!cancelled.get()) {
            TaskRunner.execute(new DecodeTask(this ,aInputFile , listener));
        }
    }

    /**
     * Scales each envelope value by half the height less one: a height of 201 gives 99, so 0.25
     * becomes a half-height of 24. Does nothing until an envelope exists.
     */
    private void computeLineHeights() {
        double[] envelope = this.envelope;
        if (envelope == null) {
            return;
        }
        final int maxLineHeight = getMeasuredHeight() / 2 - 1;
        lineHeights = new int[width];
        for (int i = 0; i < width; i++) {
            this.lineHeights[i] = (int) (envelope[i] * maxLineHeight);
        }
    }

    /**
     * Storing the AudioCutter in soundFileLoader marks the fallback as used and lets cancel stop
     * it and delete its output; progress and completion come back through SoundFileCallback.
     */
    final void loadFallback(final File aInputFile, final WaveformView.LoadCallback listener) {
        if (cancelled.get()) {
            loading = false;
            return;
        }
        soundFileLoader = AudioCutter.create(getContext(), aInputFile);
        soundFileLoader.start(new SoundFileCallback(this, listener));
    }

    public int getEnd() {
        return endPosition;
    }

    public int getStart() {
        return startPosition;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (width <= 0) {
            width = getMeasuredWidth();
        }
        if (width <= 0) {
            return;
        }
        final int currentDuration = this.duration;
        if (currentDuration <= 0) {
            return;
        }
        final int measuredHeight = getMeasuredHeight();
        // Rebuilt here after setSoundFile or resetLineHeights cleared them, using the current
        // measured height.
        if (this.lineHeights == null) {
            this.computeLineHeights();
        }
        final int centerY = measuredHeight / 2;
        for (int i = 0; i < this.width; ++i) {
            Paint paint;
            // Selected columns draw only the waveform; other columns first get a full-height
            // overlay and then the waveform in the unselected colour.
            if (i >= this.startPosition && i < this.endPosition) {
                paint = this.selectedPaint;
            }
            else {
                this.drawVerticalLine(canvas, i, 0, measuredHeight, this.unselectedBackgroundPaint);
                paint = this.unselectedPaint;
            }
            if (this.lineHeights != null) {
                // Each line spans 2h + 1 pixels around centerY, so a silent column still draws one
                // pixel.
                this.drawVerticalLine(canvas, i, centerY - this.lineHeights[i], centerY + 1 + this.lineHeights[i], paint);
            }
            if (i == this.playbackPosition) {
                canvas.drawLine((float)i, 0.0f, (float)i, (float)measuredHeight, this.playbackPaint);
            }
        }
        // The start border begins 30 px below the top and the end border stops 30 px above the
        // bottom, so the two dashed lines are offset vertically.
        canvas.drawLine(this.startPosition + 0.5f, 30.0f, this.startPosition + 0.5f, (float)measuredHeight, this.borderPaint);
        canvas.drawLine(this.endPosition + 0.5f, 0.0f, this.endPosition + 0.5f, (float)(measuredHeight - 30), this.borderPaint);
        if (this.listener != null) {
            this.listener.onDrawn();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Adopts the new width only while none is latched, and then builds the envelope that
        // setSoundFile had to defer.
        if (w != oldw && this.width <= 0) {
            this.width = w;
            if (this.hasSoundFile() && this.envelope == null) {
                this.computeWaveformGains();
                this.lineHeights = null;
                this.invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // setListener must have been called before any touch arrives.
            case MotionEvent.ACTION_DOWN: {
                this.listener.onTouchStart(motionEvent.getX());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.listener.onTouchMove(motionEvent.getX());
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.listener.onTouchEnd();
                break;
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view; other actions are consumed without reaching the listener.
        return true;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setListener(final TouchListener listener) {
        this.listener = listener;
    }

    public void setPlayback(final int playbackPosition) {
        this.playbackPosition = playbackPosition;
        this.invalidate();
    }

    protected void drawVerticalLine(final Canvas canvas, final int x, final int y1, final int y2, final Paint paint) {
        canvas.drawLine((float)x, (float)y1, (float)x, (float)y2, paint);
    }

    public void resetLineHeights() {
        this.lineHeights = null;
        this.invalidate();
    }

    /**
     * No invalidate here, so a new selection shows on the next redraw.
     */
    public void setSelection(final int startPosition, final int endPosition) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Sets the flag that every background step and posted runnable checks, then stops any
     * AudioCutter run and deletes its output file; the flag stays set until the next loadFile.
     */
    public void cancel() {
        this.cancelled.set(true);
        if (this.soundFileLoader != null) {
            this.soundFileLoader.cancel();
            FileUtils.deleteFile(this.soundFileLoader.getOutputPath());
        }
    }

    /**
     * Ignored while a load runs; otherwise clears the cancel flag and either decodes the file
     * directly or runs AudioCutter on it first.
     */
    public void loadFile(final File file, final boolean asyncDecoder, final WaveformView.LoadCallback listener) {
        if (this.loading) {
            return;
        }
        this.loading = true;
        this.cancelled.set(false);
        if (asyncDecoder) {
            this.loadAsyncDecoder(file, listener);
        }
        else {
            this.loadFallback(file, listener);
        }
    }

    /**
     * Rounds msecs * width / duration half up, e.g. 15000 ms of 60000 over 1000 columns gives 250,
     * and pixelsToMillisecs turns 250 back into 15000; both return 0 while width or duration is
     * unknown.
     */
    public int millisecsToPixels(int msecs) {
        int pixels;
        if (this.duration > 0 && this.width > 0) {
            final double width = this.width;
            final double msecsValue = msecs;
            final int duration = this.duration;
            pixels = (int)(0.5 + msecsValue * width / duration);
        }
        else {
            pixels = 0;
        }
        return pixels;
    }

    public boolean hasSoundFile() {
        return this.soundFile != null;
    }

    public int pixelsToMillisecs(int pixels) {
        int msecs;
        if (this.duration > 0 && this.width > 0) {
            final double pixelsValue = pixels;
            final int duration = this.duration;
            msecs = (int)(0.5 + pixelsValue * duration / this.width);
        }
        else {
            msecs = 0;
        }
        return msecs;
    }

    public int getDurationPixels() {
        return this.millisecsToPixels(this.duration);
    }

    /**
     * Every method is invoked through the main-thread handler; onProgress gets a percentage while
     * decoding but AudioCutter's raw value during the fallback.
     */
    public interface LoadCallback {
        void onLoaded(final SoundFile soundFile, final File file);

        void onProgress(final int progress);

        void onError(final Exception e);
    }
}
