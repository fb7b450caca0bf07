package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvoto.bestmp3audioeditor.activity.ProcessingActivity;
import com.calvoto.bestmp3audioeditor.activity.StorageCheckActivity;
import com.calvoto.bestmp3audioeditor.database.MediaContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import app.media2.ConversionTask;
import app.media2.FfmpegCommand;

/**
 * Tasks started the way the tools start them (ProcessListBuilder -> ProcessingActivity ->
 * ConvertService) and run by the real ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {

    @Before
    public void setUp() {
        TestHost.prepare();
        // The user reaches the tools through MainActivity, which switches the redirect off.
        StorageCheckActivity.redirectEnabled = false;
    }

    private static FfmpegCommand mp3Command(File in, File out, boolean realTime) {
        FfmpegCommand.Builder builder = new FfmpegCommand.Builder();
        if (realTime) {
            builder.addFlag("-re");
        }
        return builder.addOption("-i", in.getAbsolutePath())
                .addOption("-acodec", "libmp3lame")
                .addOption("-b:a", "128k")
                .addFlag("-y")
                .addArg(out.getAbsolutePath())
                .build();
    }

    private static ListView start(ProcessingActivity.ProcessListBuilder builder) {
        Intent intent = ProcessingActivity.createIntentFromBuilder(TestHost.app(), null, builder);
        ActivityController<ProcessingActivity> controller = Robolectric.buildActivity(ProcessingActivity.class, intent).setup();
        return controller.get().findViewById(R.id.list);
    }

    private static ConversionTask row(ListView list, int i) {
        return (ConversionTask) list.getAdapter().getItem(i);
    }

    /** The media type recorded in MediaRecords for the file, -1 when there is no row. */
    private static int recordedType(File file) {
        try (Cursor c = TestHost.app().getContentResolver().query(MediaContract.Media.contentUri,
                new String[]{"type"}, "path=?", new String[]{file.getAbsolutePath()}, null)) {
            assertNotNull(c);
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void taskRunsToSuccessAndIsRecorded() {
        File in = TestHost.tone(new File(TestHost.music(), "in.wav"), 2, 440, 44100, 2);
        File out = new File(TestHost.music(), "Edited/out.mp3");

        ListView list = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out, false), out.getAbsolutePath(), 2000, 2));
        TestHost.idle();

        assertEquals(ConversionTask.Status.SUCCESS, row(list, 0).status);
        assertEquals("mp3", TestHost.ffprobe(out, "stream=codec_name"));
        assertEquals(2.0, Double.parseDouble(TestHost.ffprobe(out, "format=duration")), 0.1);
        assertEquals(2, recordedType(out));
    }

    @Test
    public void unreadableInputFailsAndLeavesNoOutput() throws Exception {
        File in = new File(TestHost.music(), "broken.mp3");
        try (FileOutputStream os = new FileOutputStream(in)) {
            os.write("not audio at all".getBytes());
        }
        File out = new File(TestHost.music(), "Edited/broken out.mp3");

        ListView list = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out, false), out.getAbsolutePath(), 2000, 2));
        TestHost.idle();

        assertEquals(ConversionTask.Status.FAIL, row(list, 0).status);
        assertFalse(out.exists());
        assertEquals(-1, recordedType(out));
    }

    @Test
    public void cancelRemovesPendingTask() {
        File in = TestHost.tone(new File(TestHost.music(), "in.wav"), 2, 440, 44100, 2);
        File out1 = new File(TestHost.music(), "Edited/first.mp3");
        File out2 = new File(TestHost.music(), "Edited/second.mp3");

        // the first task reads its input in real time, so the second one is still waiting
        final ListView list = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out1, true), out1.getAbsolutePath(), 2000, 2)
                .add(mp3Command(in, out2, false), out2.getAbsolutePath(), 2000, 2));
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 2
                && row(list, 1).status == ConversionTask.Status.PENDING, 10000);
        assertEquals(ConversionTask.Status.PENDING, row(list, 1).status);

        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getView(1, null, list).findViewById(R.id.cancel).performClick());
        TestHost.idle();

        assertEquals(ConversionTask.Status.SUCCESS, row(list, 0).status);
        assertEquals(ConversionTask.Status.CANCEL, row(list, 1).status);
        assertTrue(out1.exists());
        assertFalse(out2.exists());
        assertEquals(-1, recordedType(out2));
    }
}
