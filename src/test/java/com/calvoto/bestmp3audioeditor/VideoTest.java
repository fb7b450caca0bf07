/*
 * Drives the video tools end to end. It opens the gallery over clips made by ffmpeg, picks videos,
 * and goes through the extraction screen to ProcessingActivity, then checks the audio files
 * ConvertService writes. Other tests cover the bucket filter, the player screen, and the cutter's
 * seek button, timeline and range bar. Robolectric only records started activities, so every
 * screen is built by hand from the intent the previous one started. setUp must prepare storage
 * first, then load the codec, then write two clips that share a file name in different folders.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvoto.bestmp3audioeditor.activity.ProcessingActivity;
import com.calvoto.bestmp3audioeditor.activity.StorageCheckActivity;
import com.calvoto.bestmp3audioeditor.activity.VideoCutter;
import com.calvoto.bestmp3audioeditor.activity.VideoGallery;
import com.calvoto.bestmp3audioeditor.activity.VideoToAudio;
import com.calvoto.bestmp3audioeditor.adapter.VideoListAdapter;
import com.calvoto.bestmp3audioeditor.cutvideoview.CutVideoView;
import com.calvoto.bestmp3audioeditor.rangeseekbar.RangeSeekBar;
import com.calvoto.bestmp3audioeditor.rangeseekbar.SeekButton;
import com.calvoto.bestmp3audioeditor.rangeseekbar.TimeLineView;
import com.calvoto.bestmp3audioeditor.videoplayer.VideoPlayer;
import com.calvoto.bestmp3audioeditor.videoplayer.ijkvideoview.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Bucket;

import private_.FfmpegManager;

/**
 * Video to audio as MainActivity starts it: the video gallery, the extraction screen, and the
 * tasks run by ConvertService with the real ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Two 2 s clips, both named "Clip one.mp4", under DCIM/Camera and DCIM/Trips.
     */
    private File clip1;
    private File clip2;

    @Before
    public void setUp() {
        TestHost.prepare();
        // The user reaches the tools through MainActivity, which switches the redirect off.
        StorageCheckActivity.redirectEnabled = false;
        // LauncherActivity's codec load, which every start of the app runs first.
        assertTrue(FfmpegManager.init(TestHost.app(), true));
        // Written after prepare emptied storage, so the gallery finds exactly these two videos.
        clip1 = TestHost.video(new File(TestHost.dcim(), "Camera/Clip one.mp4"), 2);
        // the same name in another folder: ConvertService gives the second output a name of its own
        clip2 = TestHost.video(new File(TestHost.dcim(), "Trips/Clip one.mp4"), 2);
    }

    private static VideoGallery openGallery() {
        Intent intent = VideoGallery.createIntent(TestHost.app(), "com.calvoto.bestmp3audioeditor.toaudio", false, true);
        final VideoGallery gallery = Robolectric.buildActivity(VideoGallery.class, intent).setup().get();
        final RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Waits on the adapter itself, not on a quiet looper, because the videos arrive from
        // background loading; the wait is capped at 20 s.
        TestHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 20000);
        // Without a size, RecyclerView binds no rows, and findViewHolderForAdapterPosition would
        // return null.
        layout(grid);
        return gallery;
    }

    /**
     * Idles until done holds (at most 20 s): the media store scan and the duration reads run on
     * background threads that TestHost.idle does not wait for.
     */
    private static void layout(View v) {
        // Exact 1080 by 1920 specs give the view a phone-sized box, whatever its layout params ask
        // for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads paths from the adapter's data rather than the views, so items off screen count too.
     */
    private static List<String> gridPaths(RecyclerView grid) {
        VideoListAdapter adapter = (VideoListAdapter) grid.getAdapter();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            paths.add(adapter.getVideo(i).path);
        }
        return paths;
    }

    @Test
    public void twoPickedVideosGiveTwoAudioFiles() {
        VideoGallery gallery = openGallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Both clips are listed even though they share a name.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Clicking both cells selects them; btn_next then starts VideoToAudio with that selection.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        gallery.findViewById(R.id.btn_next).performClick();
        TestHost.settle();

        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VideoToAudio.class.getName(), next.getComponent().getClassName());

        VideoToAudio screen = Robolectric.buildActivity(VideoToAudio.class, next).setup().get();
        TestHost.idle();
        // The preview of the first video covers its whole length and plays on.
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
        screen.findViewById(R.id.icon_video_play).performClick();
        // 500 ms of looper time must move playback at least 400 ms; the preview is then paused
        // before the format changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CutVideoView preview = screen.findViewById(R.id.layout_surface_view);
        assertTrue(preview.getCurrentPosition() >= 400);
        preview.rememberPositionAndPause();

        Spinner format = screen.findViewById(R.id.spinner_format);
        // FLAC is found by its label, not a fixed index, so a reordered list doesn't break the
        // test.
        int flac = -1;
        for (int i = 0; i < format.getCount(); i++) {
            if ("FLAC".equals(format.getItemAtPosition(i))) {
                flac = i;
            }
        }
        format.setSelection(flac);
        TestHost.idle();
        screen.findViewById(R.id.convert).performClick();
        TestHost.settle();
        // The durations are read with ffmpeg in the background before ProcessingActivity starts.
        TestHost.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000);

        // The peek above left the intent queued; this call takes it off the queue.
        Intent processing = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProcessingActivity.class.getName(), processing.getComponent().getClassName());
        // Building the screen starts the conversion. idle then runs the queued start intents and
        // waits until ConvertService is no longer running.
        Robolectric.buildActivity(ProcessingActivity.class, processing).setup();
        TestHost.idle();

        // Both outputs land in one folder. The second clip meets an existing "Clip one.flac", so
        // it gets " (1)" before the extension. The 0.15 s tolerance allows for small length
        // changes in re-encoding.
        File outDir = MyApp.getOutputDir(5);
        File out1 = new File(outDir, "Clip one.flac");
        File out2 = new File(outDir, "Clip one (1).flac");
        for (File out : Arrays.asList(out1, out2)) {
            assertTrue(out + " missing", out.isFile());
            assertEquals("flac", TestHost.ffprobe(out, "stream=codec_name"));
            assertEquals(2.0, Double.parseDouble(TestHost.ffprobe(out, "format=duration")), 0.15);
        }
    }

    @Test
    public void bucketSpinnerFiltersTheGrid() {
        VideoGallery gallery = openGallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        Spinner buckets = gallery.findViewById(R.id.buckets);
        // Before any choice the grid holds both videos; the loop then selects each later entry,
        // one per folder.
        assertEquals(3, buckets.getCount());
        assertEquals(2, grid.getAdapter().getItemCount());

        for (int i = 1; i < buckets.getCount(); i++) {
            Bucket bucket = (Bucket) buckets.getItemAtPosition(i);
            buckets.setSelection(i);
            TestHost.idle();
            // The test does not fix which bucket comes first, so the bucket's name picks the
            // expected clip.
            File expected = "Camera".equals(bucket.name) ? clip1 : clip2;
            assertEquals(Arrays.asList(expected.getAbsolutePath()), gridPaths(grid));
        }
    }

    /** Long press on a grid item and its first option, Play: the player screen's intent. */
    private static Intent playIntent(VideoGallery gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        TestHost.settle();
        // The long press opens an options list. Item 0, Play, is clicked through the ListView with
        // no view.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        TestHost.settle();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void playerPlaysANewVideoSentWhileOpenAndStopsWorkWhenClosed() {
        VideoGallery gallery = openGallery();
        // setup runs the activity through resume, so playback starts without a click.
        ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, playIntent(gallery, 0)).setup();
        TestHost.settle();
        IjkVideoView video = player.get().findViewById(R.id.videoView);
        assertTrue(video.isPlaying());

        // the next video reaches the open screen as a new intent: it is loaded and played
        player.newIntent(playIntent(gallery, 1));
        TestHost.settle();
        // A length of 2000 ms within 150 ms shows the newly sent clip was loaded.
        assertEquals(2000, video.getDuration(), 150);
        assertTrue(video.isPlaying());

        // once the screen is gone no refresh of its controls is left running
        player.pause().stop().destroy();
        // Five seconds of looper time let any periodic refresh fire. ZERO as the next scheduled
        // time then means nothing is left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void videoCutterSeekButtonTimeLineAndRangeBar() {
        // Built with no intent, so the cutter opens without a source.
        VideoCutter cutter = Robolectric.buildActivity(VideoCutter.class).setup().get();
        TestHost.settle();

        // a cancelled press (a parent took the gesture over) makes its one step, no repeats
        SeekButton button = cutter.findViewById(R.id.left_increment_seek);
        // A one-element array lets the lambda count the seeks.
        int[] seeks = {0};
        button.setOnSeek(id -> seeks[0]++);
        long now = SystemClock.uptimeMillis();
        // DOWN, then CANCEL 20 ms later. The 1.5 s of looper time is when repeats would fire if
        // the press were still held, so the count must stay at 1.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, seeks[0]);

        // a source that can't be read doesn't block the next one
        TimeLineView timeLine = cutter.findViewById(R.id.time_line);
        assertTrue(timeLine.getWidth() > 0);
        // The unreadable content Uri goes first. One second of idling gives its load time to fail
        // before the clip's file Uri is set.
        timeLine.setSource(Uri.parse("content://media/external/video/media/999"), true);
        TestHost.idleUntil(() -> false, 1000);
        timeLine.setSource(Uri.fromFile(clip1), true);
        TestHost.idleUntil(() -> timeLine.getChildCount() > 0, 20000);
        assertTrue(timeLine.getChildCount() > 0);

        // with the default limits (gap 0 up to 1000) the gap can still shrink
        RangeSeekBar range = cutter.findViewById(R.id.range_seek);
        // With duration 1000, thumb 1 starts at the end. Dragging it 50 px left must lower its
        // value, which a minimum gap of 0 permits.
        range.setDuration(1000);
        float x = range.getThumbPixel(1);
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x - 50, 5, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x - 50, 5, 0));
        assertTrue(range.getThumbValue(1) < 1000);

        // values set before the first measure are kept, and each measure places them on its width
        RangeSeekBar fresh = new RangeSeekBar(cutter, null);
        // Set before any measure. Each measure must keep thumb 0 at 200 and place thumb 1 at
        // 600/1000 of the track, so at 800 px its pixel is getMinPos() + 0.6 ×
        // getTotalPixelsWidth().
        fresh.setRangeValues(200, 600);
        for (int width : new int[]{400, 800}) {
            fresh.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            assertEquals(200, fresh.getThumbValue(0), 0.01);
            assertEquals(fresh.getMinPos() + 0.6f * fresh.getTotalPixelsWidth(), fresh.getThumbPixel(1), 0.5);
        }
    }
}
