/*
 * Fills a horizontal strip with thumbnail frames taken at even steps through a media file.
 * setSource or setSourceWithDuration stores the Uri and an optional fallback duration, and refresh
 * starts a worker thread unless one is already running. The worker reads the duration, splits the
 * view width into near-square slots and asks VideoThumbnails for one bitmap per slot; each bitmap
 * is then added as an ImageView on the main thread. If the Uri or the width is not known yet, the
 * load is deferred, and onSizeChanged starts it once the width changes. cancel stops a running
 * load between frames.
 */
package com.calvoto.bestmp3audioeditor.rangeseekbar;

import app.media.FileUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvoto.bestmp3audioeditor.R;

import java.io.File;
import java.io.IOException;

import private_.VideoThumbnails;

public class TimeLineView extends LinearLayout {

    /**
     * Pixel size of each thumbnail slot. Both start at the range_seek_height dimension, and
     * frameWidth is narrowed so that the slots fill the width exactly.
     */
    private int frameWidth;
    private int frameHeight;
    private int viewWidth;
    private MediaMetadataRetriever retriever;
    /**
     * Set by cancel and checked by the worker before it opens the source and around every frame.
     * Only init clears it.
     */
    private boolean cancelled;
    private Uri uri;
    /**
     * True while a worker thread runs. refresh starts no second load while it is set, and each
     * exit path of the worker clears it.
     */
    private boolean loading;
    /**
     * Records that a load was asked for before both the Uri and the width were known, so
     * onSizeChanged can start it later.
     */
    private boolean needsRedraw;
    private int defaultHeight;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 until the first size change, when the layout's own left and right padding are saved. The
     * centring padding is added to these saved values, so repeated loads don't pile it up.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;
    /**
     * Duration in milliseconds, used when the file's metadata gives none or gives an unparsable
     * value. setSource passes 0.
     */
    private long fallbackDuration = 0;

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cancelled = false;
        loading = false;
        setOrientation(LinearLayout.HORIZONTAL);
        defaultHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.range_seek_height);
    }

    /**
     * Runs on the caller's thread only to clear the old thumbnails and mark loading. All file
     * access happens on a new thread.
     */
    private void loadThumbnails() {
        if (uri == null || viewWidth <= 0) {
            needsRedraw = true;
            return;
        }

        needsRedraw = false;
        removeAllViews();
        loading = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean videoNotSupported = false;
                if (cancelled) {
                    loading = false;
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (RuntimeException | IOException ignored) {
                        }
                    }

                    return;
                }

                retriever = new MediaMetadataRetriever();

                try {
                    // An empty path means the Uri can't be turned into a file path, which the next
                    // block treats as unsupported. A RuntimeException from setDataSource is
                    // swallowed and the load goes on.
                    String path = FileUtils.getPathFromUri(getContext(), uri);
                    if (TextUtils.isEmpty(path)) {
                        videoNotSupported = true;
                    } else {
                        File file = new File(path);
                        retriever.setDataSource(file.getAbsolutePath());
                    }
                } catch (RuntimeException ignored) {
                }

                // no readable path: stop here, and let a later refresh load again
                if (videoNotSupported) {
                    loading = false;
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (RuntimeException | IOException ignored) {
                        }
                    }

                    return;
                }

                if (cancelled) {
                    loading = false;
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (RuntimeException | IOException ignored) {
                        }
                    }

                    return;
                }

                try {
                    long duration = 0;
                    try {
                        // METADATA_KEY_DURATION is in milliseconds, so multiplying by 1000 gives
                        // microseconds. A null or non-numeric value makes parseInt throw
                        // NumberFormatException, which leaves 0.
                        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
                    } catch (NumberFormatException ignored) {
                    }
                    // Example: a fallbackDuration of 60000 ms becomes 60,000,000. With no fallback
                    // either, duration stays 0 and every frame is taken at time 0.
                    if (duration <= 0) {
                        duration = fallbackDuration * 1000;
                    }
                    frameWidth = defaultHeight;
                    frameHeight = defaultHeight;
                    int frameCount = viewWidth / frameWidth;

                    // Example: defaultHeight 100 and viewWidth 1050 give 10 slots with 50 px left
                    // over. That becomes 11 slots of 1050/11 = 95 px, with 5 px spare, so 2 px of
                    // extra padding goes on each side.
                    if (viewWidth % frameWidth > 0) {
                        frameCount++;
                        frameWidth = viewWidth / frameCount;
                        final int padding = viewWidth % frameWidth / 2;

                        // Padding is a view change, so it is posted to the main thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                setPadding(paddingLeft + padding, getPaddingTop(), paddingRight + padding, getPaddingBottom());
                            }
                        });
                    }

                    // Timestamps are evenly spaced. For example, 60,000,000 over 11 slots puts
                    // them 5,454,545 apart, so frame i is taken at i times that.
                    long time = duration / frameCount;
                    String path = FileUtils.getPathFromUri(getContext(), uri);
                    for (int i = 0; i < frameCount; i++) {
                        // Checked both before and after the slow thumbnail call, so a cancel made
                        // mid-decode adds no further view.
                        if (cancelled) {
                            loading = false;
                            return;
                        }

                        Bitmap bitmap = VideoThumbnails.getThumbnail(getContext(), path, i * time, frameWidth, frameHeight);

                        if (cancelled) {
                            loading = false;
                            return;
                        }

                        addThumbnail(bitmap);
                    }
                } catch (IOException ignored) {
                    // a frame that can't be read ends the strip
                } finally {
                    // Runs on every exit once the source was opened, including the cancelled
                    // returns inside the loop.
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (RuntimeException | IOException ignored) {
                        }
                    }

                    loading = false;
                }
            }
        }).start();
    }

    /**
     * May be called from the worker thread. The view is built and added on the main thread through
     * handler, in the order the bitmaps arrive, sized frameWidth by frameHeight.
     */
    private void addThumbnail(final Bitmap bitmap) {
        if (cancelled) {
            return;
        }

        synchronized (TimeLineView.this) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ImageView thumb = new ImageView(getContext());
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumb.setImageBitmap(bitmap);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(frameWidth, frameHeight);
                    addView(thumb, lp);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the width matters: a change in height alone keeps the current thumbnails.
        if (w != oldw) {
            viewWidth = w;
            if (paddingLeft == -1) {
                paddingLeft = getPaddingLeft();
                paddingRight = getPaddingRight();
            }

            // Starts a load that was deferred for lack of a width or a Uri.
            if (needsRedraw) {
                refresh();
            }
        }
    }

    public void setSource(Uri uri, boolean refresh) {
        setSourceWithDuration(uri, 0, refresh);
    }

    /**
     * durationMs is kept only as the fallback. With refresh false, nothing loads until refresh is
     * called or onSizeChanged picks up a deferred load.
     */
    public void setSourceWithDuration(Uri uri, long durationMs, boolean refresh) {
        this.uri = uri;
        this.fallbackDuration = durationMs;
        if (refresh) {
            refresh();
        }
    }

    /**
     * Only sets the flag. A running worker notices it at its next check, and views already added
     * stay.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * While a load runs, the call is dropped rather than queued, so a source changed mid-load is
     * picked up only by a later refresh.
     */
    public void refresh() {
        if (!loading) {
            loadThumbnails();
        }
    }
}
