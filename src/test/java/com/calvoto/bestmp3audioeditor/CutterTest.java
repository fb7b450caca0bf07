/*
 * Robolectric tests of the cutter that run with native graphics, so the waveform can be drawn into
 * a Bitmap and its pixels counted. open waits until the waveform view holds a decoded file and its
 * loading text is hidden. press sends down/up touch pairs to nudge the markers in 100 ms steps.
 * Saving goes through the Done action, CutAudioSaveDialog and a ProcessingActivity built from the
 * captured intent, and ffprobe checks the result. Other tests cover the key-moved marker, preview
 * rendering, waveform drawing, a garbage collection before the result is shown, and the confirm
 * dialog on back.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvoto.bestmp3audioeditor.activity.AudioCutterActivity;
import com.calvoto.bestmp3audioeditor.activity.ProcessingActivity;
import com.calvoto.bestmp3audioeditor.activity.StorageCheckActivity;
import com.calvoto.bestmp3audioeditor.audiocutter.view.WaveformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The audio cutter, opened with a file Uri as TabsActivity opens it: the waveform, the nudge
 * buttons, Save through CutAudioSaveDialog and ProcessingActivity, and leaving unsaved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutterTest {

    @Before
    public void setUp() {
        TestHost.prepare();
        // The redirect is off, as on the user's normal path, so the cutter opens directly instead
        // of going elsewhere.
        StorageCheckActivity.redirectEnabled = false;
    }

    /** Opens the cutter and waits until the player is ready and the waveform is drawn. */
    private static AudioCutterActivity open(File file) {
        return open(new Intent(TestHost.app(), AudioCutterActivity.class).setData(Uri.fromFile(file)));
    }

    private static AudioCutterActivity open(Intent intent) {
        AudioCutterActivity activity = Robolectric.buildActivity(AudioCutterActivity.class, intent).setup().get();
        // the layout is set once the file is probed, the waveform once ffmpeg decoded it
        TestHost.idleUntil(() -> waveformLoaded(activity), 30000);
        // The condition is checked again after idleUntil, so a wait that ran out fails here with a
        // message.
        assertTrue("waveform not loaded", waveformLoaded(activity));
        TestHost.settle();
        return activity;
    }

    private static boolean waveformLoaded(AudioCutterActivity activity) {
        WaveformView waveform = activity.findViewById(R.id.waveform);
        View loading = activity.findViewById(R.id.txt_waveform_loading_file);
        // Loaded means the view exists, holds a sound file, and the loading text is no longer
        // visible. The view stays null until the layout is set.
        return waveform != null && waveform.hasSoundFile() && loading.getVisibility() != View.VISIBLE;
    }

    /** One short press on a nudge button (one 100 ms step). */
    private static void press(AudioCutterActivity activity, int id, int times) {
        View button = activity.findViewById(id);
        for (int i = 0; i < times; i++) {
            // Each down is followed by an up 20 ms later. idle then runs the posted work before
            // the next press, so presses never overlap.
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View fragmentView(AudioCutterActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", fragment);
        assertNotNull(fragment.getView());
        return fragment.getView();
    }

    @Test
    public void cutsHalfSecondToTwoSecondsIntoTaggedMp3() {
        File song = TestHost.tone(new File(TestHost.music(), "song.mp3"), 3, 440, 44100, 2);
        AudioCutterActivity activity = open(song);

        // Five 100 ms steps move the start from 0 to 0.5 s, and ten steps back from the 3 s end
        // leave it at 2.0 s.
        press(activity, R.id.left_increment_seek, 5);
        press(activity, R.id.right_decrement_seek, 10);
        assertEquals("00:00.5", ((TextView) activity.findViewById(R.id.audcut_starttext)).getText().toString());
        assertEquals("00:02.0", ((TextView) activity.findViewById(R.id.audcut_endtext)).getText().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Done is an action view, so the click goes to that view rather than through the menu
        // item.
        toolbar.getMenu().findItem(R.id.action_done).getActionView().performClick();
        TestHost.settle();

        View dialog = fragmentView(activity, "CutAudioSaveDialog");
        // The name field starts with the source name without its extension.
        assertEquals("song", ((EditText) dialog.findViewById(R.id.filename)).getText().toString());
        ((EditText) dialog.findViewById(R.id.filename)).setText("cut");
        dialog.findViewById(R.id.btn_edit_tag).performClick();
        TestHost.settle();
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.title)).setText("Cut Title");
        ((EditText) tags.findViewById(R.id.artist)).setText("Cut Artist");
        // The positive button keeps the typed title and artist for the save.
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        dialog.findViewById(R.id.btn_save).performClick();
        TestHost.settle();

        // This repeats ConvertMergeTest's processing step inline: the captured intent must target
        // ProcessingActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no processing screen started", next);
        assertEquals(ProcessingActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ProcessingActivity.class, next).setup();
        TestHost.idle();

        File[] files = MyApp.getOutputDir(4).listFiles();
        assertNotNull(files);
        assertEquals(Arrays.toString(files), 1, files.length);
        File out = files[0];
        assertEquals("cut.mp3", out.getName());
        assertEquals("mp3", TestHost.ffprobe(out, "stream=codec_name"));
        // The saved length is 2.0 - 0.5 = 1.5 s, within 0.1 s. The tags must come back from
        // ffprobe as typed.
        assertEquals(1.5, Double.parseDouble(TestHost.ffprobe(out, "format=duration")), 0.1);
        assertEquals("Cut Title", TestHost.ffprobe(out, "format_tags=title"));
        assertEquals("Cut Artist", TestHost.ffprobe(out, "format_tags=artist"));
    }

    /** The start marker moved with the arrow key, saved into the folder the caller named. */
    @Test
    public void keyMovedMarkerCutsIntoTheCallersFolder() {
        File song = TestHost.tone(new File(TestHost.music(), "song.mp3"), 3, 440, 44100, 2);
        File folder = new File(TestHost.music(), "Chosen");
        assertTrue(folder.mkdirs());
        // Passes the song and the destination folder as file Uris; the remaining arguments are
        // used as they stand.
        Intent intent = AudioCutterActivity.buildIntent(TestHost.app(), Uri.fromFile(song), Uri.fromFile(folder),
                -1, -1, true, true);
        AudioCutterActivity activity = open(intent);

        View marker = activity.findViewById(R.id.startmarker);
        // Forty right-arrow downs move the start marker. The test requires only at least 300 ms,
        // not a set step size.
        for (int i = 0; i < 40; i++) {
            marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        TestHost.settle();
        WaveformView waveform = activity.findViewById(R.id.waveform);
        // Start and end are read back in ms from the waveform's pixels, so the expected length
        // below follows wherever the marker actually ended.
        int startMs = waveform.pixelsToMillisecs(waveform.getStart());
        int endMs = waveform.pixelsToMillisecs(waveform.getEnd());
        assertTrue("marker moved to " + startMs + " ms", startMs >= 300);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_done).getActionView().performClick();
        TestHost.settle();
        fragmentView(activity, "CutAudioSaveDialog").findViewById(R.id.btn_save).performClick();
        TestHost.settle();
        Robolectric.buildActivity(ProcessingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        TestHost.idle();

        // With no rename, the output keeps the source name song.mp3 and must land in the folder
        // named in the intent.
        File out = new File(folder, "song.mp3");
        assertTrue("in the folder: " + Arrays.toString(folder.listFiles()), out.isFile());
        // For example, a start of 400 ms and an end of 3000 ms expect 2.6 s.
        assertEquals((endMs - startMs) / 1000.0, Double.parseDouble(TestHost.ffprobe(out, "format=duration")), 0.1);
    }

    @Test
    public void previewRendersTheSelectionAndPlaysIt() throws Exception {
        File song = TestHost.tone(new File(TestHost.music(), "song.mp3"), 3, 440, 44100, 2);
        AudioCutterActivity activity = open(song);
        press(activity, R.id.left_increment_seek, 5);
        press(activity, R.id.right_decrement_seek, 10);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_done).getActionView().performClick();
        TestHost.settle();

        fragmentView(activity, "CutAudioSaveDialog").findViewById(R.id.preview).performClick();
        TestHost.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TranscodePreviewDialog"));

        // ffmpeg renders the preview on its own thread; the player is only made once it is done
        File preview = new File(TestHost.app().getFilesDir(), "mergemixpreview/preview.wav");
        // Polls every 300 ms for up to 30 s, until the file has a non-zero length that stays
        // unchanged between two polls, which is taken as writing done.
        long end = System.currentTimeMillis() + 30000;
        long size = -1;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(300);
            if (preview.length() > 0 && preview.length() == size) {
                break;
            }
            size = preview.length();
        }
        // A selection from 0.5 to 2.0 s renders 1.5 s of preview.
        assertEquals(1.5, Double.parseDouble(TestHost.ffprobe(preview, "format=duration")), 0.1);
        TestHost.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.play_container).getVisibility());
        // The play SeekBar's max is in ms, so it must be 1500 give or take 100.
        assertEquals(1500, ((android.widget.SeekBar) dialog.findViewById(R.id.play_seek)).getMax(), 100);
    }

    @Test
    public void waveformIsFlatInSilenceAndTallInTone() {
        File file = new File(TestHost.music(), "quiet_loud.wav");
        // Joins one second of mono silence and one second of a 440 Hz sine into a single wav, so
        // the waveform's left part is quiet and its right part loud.
        TestHost.run("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono:d=1",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=1",
                "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1", file.getAbsolutePath());
        AudioCutterActivity activity = open(file);

        WaveformView waveform = activity.findViewById(R.id.waveform);
        int w = waveform.getWidth();
        int h = waveform.getHeight();
        assertTrue(w > 20 && h > 20);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        // Only pixels of exactly the selected-waveform colour count as bar.
        int selected = ContextCompat.getColor(activity, R.color.waveform_selected);

        // bar height per column, averaged over the first and the last 40% of the width
        double quiet = 0, loud = 0;
        // span is 40% of the width, and columns start at x = 2, so each side sums span - 2
        // columns. For example, w = 500 gives span 200 and 198 columns per side.
        int span = w * 2 / 5;
        for (int x = 2; x < span; x++) {
            quiet += barHeight(bitmap, x, selected);
            loud += barHeight(bitmap, w - 1 - x, selected);
        }
        quiet /= span - 2;
        loud /= span - 2;
        // Silence must average under 3 px per column, and the tone above half the view's height.
        assertTrue("silence drew bars of " + quiet + " px", quiet < 3);
        assertTrue("tone drew bars of " + loud + " px of " + h, loud > h / 2.0);

        // a file silent throughout draws no bars either
        File silent = TestHost.tone(new File(TestHost.music(), "silent.wav"), 2, 0, 44100, 1);
        waveform = open(silent).findViewById(R.id.waveform);
        // The same bitmap is reused, so it is cleared first. This relies on the new waveform view
        // having the same size as the first.
        bitmap.eraseColor(0);
        waveform.draw(new Canvas(bitmap));
        double all = 0;
        for (int x = 2; x < w - 2; x++) {
            all += barHeight(bitmap, x, selected);
        }
        all /= w - 4;
        assertTrue("all-silent file drew bars of " + all + " px", all < 3);
    }

    @Test
    public void waveformLoadsWhenMemoryIsCollectedBeforeItsResultIsShown() throws Exception {
        File song = TestHost.tone(new File(TestHost.music(), "song.wav"), 1, 440, 44100, 1);
        Intent intent = new Intent(TestHost.app(), AudioCutterActivity.class).setData(Uri.fromFile(song));
        // The activity is built directly rather than through open, because open would wait for the
        // very load this test wants to interrupt.
        AudioCutterActivity activity = Robolectric.buildActivity(AudioCutterActivity.class, intent).setup().get();
        // runs the main thread until the decoder has started, then holds it while the decoded
        // result is posted, and collects garbage before the result is shown
        TestHost.idleUntil(() -> activity.findViewById(R.id.waveform) != null
                && (long) ReflectionHelpers.getField(activity.findViewById(R.id.waveform), "lastProgressTime") != 0, 30000);
        WaveformView waveform = activity.findViewById(R.id.waveform);
        long end = System.currentTimeMillis() + 30000;
        // loading is read by reflection. The main looper is not idled during this wait, so the
        // decoded result stays posted but not yet run.
        while ((boolean) ReflectionHelpers.getField(waveform, "loading") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // System.gc is only a request; the test then lets the main thread run and expects the
        // waveform to load anyway.
        System.gc();
        TestHost.idleUntil(() -> waveformLoaded(activity), 10000);
        assertTrue("waveform not loaded", waveformLoaded(activity));
    }

    private static int barHeight(Bitmap bitmap, int x, int color) {
        // Counts every pixel in column x that matches the colour exactly, anywhere in the column,
        // not only contiguous runs.
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(x, y) == color) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void leavingWithChangedSelectionAsksFirst() {
        File song = TestHost.tone(new File(TestHost.music(), "song.mp3"), 2, 440, 44100, 2);
        AudioCutterActivity activity = open(song);

        // Three presses move the start to 0.3 s.
        press(activity, R.id.left_increment_seek, 3);
        // a parent that takes the gesture over cancels it: the press makes its one step, no more
        View button = activity.findViewById(R.id.left_increment_seek);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // Idling 1.5 s would let any repeat run. The start staying at 0.3 + 0.1 = 0.4 s shows that
        // the cancel stopped it after the single down step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:00.4", ((TextView) activity.findViewById(R.id.audcut_starttext)).getText().toString());
        activity.onBackPressed();
        TestHost.settle();

        // Back does not finish the activity at once. The confirm dialog shows first, and only its
        // positive button finishes it.
        assertFalse(activity.isFinishing());
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AlertDialog && latest.isShowing());
        assertEquals(activity.getString(R.string.exit_without_saving_msg),
                ((TextView) latest.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertTrue(activity.isFinishing());
    }
}
