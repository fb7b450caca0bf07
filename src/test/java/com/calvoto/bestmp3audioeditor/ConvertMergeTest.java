/*
 * Robolectric tests that run the real ffmpeg. setUp prepares TestHost, turns the storage redirect
 * off and initialises ffmpeg. Each test writes tone files with TestHost.tone, starts a screen from
 * an intent, and drives its spinners, buttons and sheets, calling TestHost.settle after each step.
 * process then builds the ProcessingActivity the screen asked for, lets it finish, and returns the
 * single output file. ffprobe checks its codec, channels, sample rate or duration.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvoto.bestmp3audioeditor.activity.AudioConverterActivity;
import com.calvoto.bestmp3audioeditor.activity.AudioMergeMixActivity;
import com.calvoto.bestmp3audioeditor.activity.ProcessingActivity;
import com.calvoto.bestmp3audioeditor.activity.StorageCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import codec.Codec;
import media.codec.AacCodec;
import private_.FfmpegManager;

/**
 * The converter and the merge/mix screen, started with the intents TabsActivity builds, driven
 * through their save actions, with ProcessingActivity and ConvertService running the real ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertMergeTest {

    @Before
    public void setUp() {
        TestHost.prepare();
        // The user reaches the tools through MainActivity, which switches the redirect off.
        StorageCheckActivity.redirectEnabled = false;
        // what LauncherActivity does before any tool opens: find and test the ffmpeg library
        assertTrue(FfmpegManager.init(TestHost.app(), true));
    }

    /** Runs the ProcessingActivity the screen started, then returns the one new file in the folder. */
    private static File process(Activity screen, File outputDir) {
        // getNextStartedActivity returns the intent the screen asked to start without launching
        // it. The test builds ProcessingActivity from that intent by hand.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no processing screen started", next);
        assertEquals(ProcessingActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ProcessingActivity.class, next).setup();
        // The folder is listed only after TestHost.idle returns. Exactly one file must be present,
        // so each test needs an output folder with no earlier results in it.
        TestHost.idle();
        File[] created = outputDir.listFiles();
        assertEquals(Arrays.toString(created), 1, created.length);
        return created[0];
    }

    /**
     * Reads format=duration from ffprobe as text and parses it as seconds.
     */
    private static double duration(File f) {
        return Double.parseDouble(TestHost.ffprobe(f, "format=duration"));
    }

    private static List<String> items(Spinner spinner) {
        List<String> list = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf uses the item's toString, which for Codec items may differ from the
            // label that select matches.
            list.add(String.valueOf(adapter.getItem(i)));
        }
        return list;
    }

    private static void select(Spinner spinner, String label) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Codec entries are matched by displayName, and anything else by its string form. For
            // example, the format spinner is searched for "MP3" this way.
            String text = item instanceof Codec ? ((Codec) item).displayName() : String.valueOf(item);
            if (text.equals(label)) {
                spinner.setSelection(i);
                // settle runs after each selection so the screen can react, for example by
                // changing the bitrate spinner, before the next step.
                TestHost.settle();
                return;
            }
        }
        // A missing label fails with the spinner's current items in the message.
        throw new AssertionError(label + " not in " + items(spinner));
    }

    private static AudioConverterActivity startConverter(File file) {
        // The file is passed as a file Uri in the intent's data.
        Intent intent = new Intent(TestHost.app(), AudioConverterActivity.class).setData(Uri.fromFile(file));
        AudioConverterActivity activity = Robolectric.buildActivity(AudioConverterActivity.class, intent).setup().get();
        TestHost.settle();
        return activity;
    }

    private static AudioMergeMixActivity startMergeMix(int which, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        // Copies the extras that createIntent builds for the given mode into the test's intent,
        // then adds the paths under "m_paths". The join tests pass 0 and the mix test passes 1.
        Intent intent = new Intent(TestHost.app(), AudioMergeMixActivity.class)
                .putExtras(AudioMergeMixActivity.createIntent(TestHost.app(), which).getExtras())
                .putStringArrayListExtra("m_paths", paths);
        // setup takes the activity through create, start and resume before the screen is settled.
        AudioMergeMixActivity activity = Robolectric.buildActivity(AudioMergeMixActivity.class, intent).setup().get();
        TestHost.settle();
        return activity;
    }

    private static View fragmentView(FragmentActivity activity, String tag) {
        // The fragment is looked up by tag and must already have created its view. Otherwise the
        // lookup of its buttons would fail here with a clear message.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", fragment);
        assertNotNull(fragment.getView());
        return fragment.getView();
    }

    /** Save on the screen, then Save in MergeMixFileSave; mixShortest checks "shortest" first. */
    private static void save(AudioMergeMixActivity activity, boolean mixShortest) {
        activity.findViewById(R.id.save).performClick();
        TestHost.settle();
        View dialog = fragmentView(activity, "MergeMixFileSave");
        if (mixShortest) {
            ((RadioGroup) dialog.findViewById(R.id.rg_mix_duration)).check(R.id.shortest);
        }
        // Save must be enabled before the click, or performClick would do nothing and the failure
        // would only show later in process.
        assertTrue(dialog.findViewById(R.id.btn_save).isEnabled());
        dialog.findViewById(R.id.btn_save).performClick();
        TestHost.settle();
    }

    @Test
    public void convertsStereoWavToMono22050Mp3() {
        File wav = TestHost.tone(new File(TestHost.music(), "stereo.wav"), 1.5, 440, 44100, 2);
        AudioConverterActivity activity = startConverter(wav);

        select(activity.findViewById(R.id.spinner_format), "MP3");
        select(activity.findViewById(R.id.spinner_frequency), "22050 Hz");
        select(activity.findViewById(R.id.spinner_channel), "Mono");
        activity.findViewById(R.id.convert).performClick();

        File out = process(activity, MyApp.getOutputDir(3));
        assertTrue(out.getName().endsWith(".mp3"));
        assertEquals("mp3", TestHost.ffprobe(out, "stream=codec_name"));
        assertEquals("1", TestHost.ffprobe(out, "stream=channels"));
        assertEquals("22050", TestHost.ffprobe(out, "stream=sample_rate"));
    }

    @Test
    public void bitrateSpinnerOffersOnlyTheFormatsBitrates() {
        File wav = TestHost.tone(new File(TestHost.music(), "tone.wav"), 1, 440, 44100, 2);
        AudioConverterActivity activity = startConverter(wav);
        Spinner bitrate = activity.findViewById(R.id.spinner_bitrate);

        select(activity.findViewById(R.id.spinner_format), "MP3");
        // Only the presence of the MP3 320 kb/s CBR entry is checked, not the whole list.
        assertTrue(items(bitrate).contains("320 kb/s CBR"));

        select(activity.findViewById(R.id.spinner_format), "AAC");
        AacCodec aac = new AacCodec();
        // The expected list is built from AacCodec itself: VBR entries first, then CBR, each in
        // the codec's own order. The spinner must match it exactly, order included.
        List<String> expected = new ArrayList<>();
        for (int br : aac.getVbrBitrates()) {
            expected.add(String.format(Locale.US, "%d kb/s VBR", br));
        }
        for (float br : aac.getCbrBitrates()) {
            // CBR rates are floats cut to int for the label, so 128.0 becomes "128 kb/s CBR".
            expected.add(String.format(Locale.US, "%d kb/s CBR", (int) br));
        }
        assertEquals(expected, items(bitrate));
        assertTrue(bitrate.isEnabled());
        // a VBR rate between two listed ones takes the nearer one's level
        assertEquals(3, aac.getNearestRate(100));

        // lossless: no bitrate at all
        select(activity.findViewById(R.id.spinner_format), "FLAC");
        // FLAC leaves the bitrate spinner both empty and disabled.
        assertEquals(0, bitrate.getAdapter().getCount());
        assertFalse(bitrate.isEnabled());
    }

    @Test
    public void joinsTwoFilesIntoOne() {
        File one = TestHost.tone(new File(TestHost.music(), "one.wav"), 1, 440, 44100, 2);
        File two = TestHost.tone(new File(TestHost.music(), "two.wav"), 2, 660, 44100, 2);
        AudioMergeMixActivity activity = startMergeMix(0, one, two);

        save(activity, false);

        File out = process(activity, MyApp.getOutputDir(1));
        assertEquals("mp3", TestHost.ffprobe(out, "stream=codec_name"));
        // Joining the 1 s and 2 s tones gives 1 + 2 = 3 s, within a 0.15 s tolerance.
        assertEquals(3.0, duration(out), 0.15);
    }

    @Test
    public void mixWithShortestLastsAsLongAsTheShortestFile() {
        File one = TestHost.tone(new File(TestHost.music(), "one.wav"), 1, 440, 44100, 2);
        File two = TestHost.tone(new File(TestHost.music(), "two.wav"), 2, 660, 44100, 2);
        AudioMergeMixActivity activity = startMergeMix(1, one, two);

        // Passing true checks "shortest" in the save dialog before saving.
        save(activity, true);

        File out = process(activity, MyApp.getOutputDir(2));
        // With "shortest" checked, the 1 s tone sets the length of the mix.
        assertEquals(1.0, duration(out), 0.15);
    }

    @Test
    public void doubleSpeedFileAddsHalfItsLengthToTheJoin() {
        File one = TestHost.tone(new File(TestHost.music(), "one.wav"), 1, 440, 44100, 2);
        File two = TestHost.tone(new File(TestHost.music(), "two.wav"), 2, 660, 44100, 2);
        AudioMergeMixActivity activity = startMergeMix(0, one, two);

        // the 2 s file: options sheet -> speed and volume -> 200 % -> OK
        ListView list = activity.findViewById(R.id.d_list);
        // Row 1 is the second file, the 2 s one. performItemClick returns true only when a click
        // listener handled the row.
        assertTrue(list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1)));
        TestHost.settle();
        fragmentView(activity, "MergeMixBottomSheet").findViewById(R.id.transcode).performClick();
        TestHost.settle();
        View sheet = fragmentView(activity, "TranscodeBottomSheet");
        ((SeekBar) sheet.findViewById(R.id.seek_speed)).setProgress(150);
        sheet.findViewById(R.id.ok).performClick();
        TestHost.settle();

        save(activity, false);

        File out = process(activity, MyApp.getOutputDir(1));
        // At double speed the 2 s file lasts 1 s, so the join is 1 + 1 = 2 s.
        assertEquals(2.0, duration(out), 0.15);
    }
}
