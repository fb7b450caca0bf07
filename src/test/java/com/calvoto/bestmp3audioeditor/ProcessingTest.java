/*
 * Drives batch conversions end to end under Robolectric: each test builds a ProcessListBuilder of
 * ffmpeg commands, opens ProcessingActivity with the resulting intent and lets the real encoder
 * write files under the test music folder. Progress is read back from the ConversionTask rows
 * behind the list adapter, from the files on disk and from the MediaContract records, while rows
 * are tapped through the views the user sees. The static activity field is set by open and read by
 * the option helpers, so those helpers only work after start or open in the same test.
 * TestHost.idle and idleUntil pump the main looper so that work posted to the main thread reaches
 * the list before anything is asserted.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvoto.bestmp3audioeditor.activity.DeleteFileActivity;
import com.calvoto.bestmp3audioeditor.activity.ProcessingActivity;
import com.calvoto.bestmp3audioeditor.activity.StorageCheckActivity;
import com.calvoto.bestmp3audioeditor.database.MediaContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        // The redirect flag is static and outlives a test, so it is set again before every test
        // rather than once.
        TestHost.prepare();
        // The user reaches the tools through MainActivity, which switches the redirect off.
        StorageCheckActivity.redirectEnabled = false;
    }

    /** The click debounce is static: it runs out here, so the next test's first tap counts. */
    @After
    public void tearDown() {
        TestHost.settle();
    }

    /**
     * Builds an ffmpeg call that re-encodes in to 128 kbit/s MP3 at out, overwriting any existing
     * file via -y; out goes last as the positional output argument. With realTime, -re makes
     * ffmpeg read the input at its playback rate, so a 2 s tone keeps the task running about 2 s,
     * which the cancel and notification tests need to catch a task mid-run.
     */
    private static FfmpegCommand mp3Command(File in, File out, boolean realTime) {
        FfmpegCommand.Builder builder = new FfmpegCommand.Builder();
        if (realTime) {
            // ffmpeg input options apply to the next -i, so the flag is added before the input
            // option.
            builder.addFlag("-re");
        }
        return builder.addOption("-i", in.getAbsolutePath())
                .addOption("-acodec", "libmp3lame")
                .addOption("-b:a", "128k")
                .addFlag("-y")
                .addArg(out.getAbsolutePath())
                .build();
    }

    /**
     * Holds the screen from the latest open call; it is replaced on every open, so after reopening
     * it refers to the new screen, not the finished one.
     */
    private static ProcessingActivity activity;

    /**
     * Turns the builder into the same intent the tools send, with TestHost's application as
     * context, and opens the screen with it.
     */
    private static ListView start(ProcessingActivity.ProcessListBuilder builder) {
        Intent intent = ProcessingActivity.createIntentFromBuilder(TestHost.app(), null, builder);
        return open(intent);
    }

    private static ListView open(Intent intent) {
        // setup runs the activity through create, start and resume, so the list is laid out and
        // its adapter attached before this returns.
        ActivityController<ProcessingActivity> controller = Robolectric.buildActivity(ProcessingActivity.class, intent).setup();
        activity = controller.get();
        return activity.findViewById(R.id.list);
    }

    /** The row as shown on screen. */
    private static View rowView(ListView list, int i) {
        // Pumps the main looper first so pending layout and adapter changes are drawn before the
        // child is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible rows, so the adapter position is shifted by the first
        // visible position; for example, adapter row 1 with first visible 0 is child 1. A row
        // scrolled off screen gives null and fails the assertion.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    /** Taps "more" on a finished row, then the option with the given id in the options sheet. */
    private static void chooseOption(ListView list, int row, int optionId) {
        // Settles first so the static click debounce has run out and the tap on more is not
        // swallowed.
        TestHost.settle();
        assertTrue(rowView(list, row).findViewById(R.id.more).performClick());
        // The sheet appears through a fragment transaction, so the looper runs before the sheet is
        // looked up by its tag.
        TestHost.idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("ProcessingAudioOptionsSheet");
        assertNotNull(sheet);
        // Settles again because the option tap follows the first tap closely enough to fall inside
        // the debounce.
        TestHost.settle();
        assertTrue(sheet.getView().findViewById(optionId).performClick());
        TestHost.idle();
    }

    /**
     * Converts a 2 s tone and fails the test unless the row ends in SUCCESS; 2000 matches the
     * tone's length in milliseconds. It leaves activity pointing at the screen, which callers read
     * the list from.
     */
    private static File finishedTask(File out) {
        File in = TestHost.tone(new File(TestHost.music(), "in.wav"), 2, 440, 44100, 2);
        ListView list = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out, false), out.getAbsolutePath(), 2000, 2));
        TestHost.idle();
        assertEquals(ConversionTask.Status.SUCCESS, row(list, 0).status);
        return out;
    }

    /**
     * Reads the ConversionTask behind adapter position i, the model the row is drawn from, not its
     * on-screen view.
     */
    private static ConversionTask row(ListView list, int i) {
        return (ConversionTask) list.getAdapter().getItem(i);
    }

    /** The media type recorded in MediaRecords for the file, -1 when there is no row. */
    private static int recordedType(File file) {
        // Queries the media provider by absolute path and reads only the first match;
        // try-with-resources closes the cursor even when the assertion fails.
        try (Cursor c = TestHost.app().getContentResolver().query(MediaContract.Media.contentUri,
                new String[]{"type"}, "path=?", new String[]{file.getAbsolutePath()}, null)) {
            assertNotNull(c);
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void taskRunsToSuccessAndIsRecorded() {
        File in = TestHost.tone(new File(TestHost.music(), "in.wav"), 1.05, 440, 44100, 2);
        File out = new File(TestHost.music(), "Edited/out.mp3");

        ListView list = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out, false), out.getAbsolutePath(), 1050, 2));
        TestHost.idle();

        assertEquals(ConversionTask.Status.SUCCESS, row(list, 0).status);
        // ffprobe reads the encoded file independently of the app, so this checks the real output
        // and not just the row status.
        assertEquals("mp3", TestHost.ffprobe(out, "stream=codec_name"));
        // The 1.05 s tone must come out within 0.1 s of its input length.
        assertEquals(1.05, Double.parseDouble(TestHost.ffprobe(out, "format=duration")), 0.1);
        // A media record exists for the output path; -1 would mean no row.
        assertEquals(2, recordedType(out));
        // 1050 ms is 1.050 s, not 1.50 s
        TextView subtitle = rowView(list, 0).findViewById(R.id.process_subtitle);
        assertEquals("00:00:01.050", subtitle.getText().toString());
    }

    @Test
    public void unreadableInputFailsAndLeavesNoOutput() throws Exception {
        // Text bytes under an .mp3 name, so ffmpeg cannot open the input as audio.
        File in = new File(TestHost.music(), "broken.mp3");
        try (FileOutputStream os = new FileOutputStream(in)) {
            os.write("not audio at all".getBytes());
        }
        File out = new File(TestHost.music(), "Edited/broken out.mp3");

        ListView list = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out, false), out.getAbsolutePath(), 2000, 2));
        TestHost.idle();

        assertEquals(ConversionTask.Status.FAIL, row(list, 0).status);
        // A failed task leaves neither a partial file nor a media record behind.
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
        // Waits up to 10 s until both rows exist and the second is still PENDING; the first task
        // reads its input in real time for about 2 s, which leaves the window to cancel the
        // second.
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 2
                && row(list, 1).status == ConversionTask.Status.PENDING, 10000);
        assertEquals(ConversionTask.Status.PENDING, row(list, 1).status);

        TestHost.settle();
        // The cancel button on the pending row removes only that task from the batch.
        assertTrue(rowView(list, 1).findViewById(R.id.cancel).performClick());
        TestHost.idle();

        // Cancelling the second task does not stop the first, which still completes and writes its
        // file.
        assertEquals(ConversionTask.Status.SUCCESS, row(list, 0).status);
        assertEquals(ConversionTask.Status.CANCEL, row(list, 1).status);
        assertTrue(out1.exists());
        assertFalse(out2.exists());
        assertEquals(-1, recordedType(out2));
    }

    @Test
    public void cancelAllFromUp() {
        File in = TestHost.tone(new File(TestHost.music(), "in.wav"), 2, 440, 44100, 2);
        File out = new File(TestHost.music(), "Edited/all.mp3");
        final ListView list = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out, true), out.getAbsolutePath(), 2000, 2));
        TestHost.idleUntil(() -> list.getAdapter().getCount() == 1
                && row(list, 0).status == ConversionTask.Status.RUNNING, 10000);

        // The up button while a task runs asks for confirmation instead of leaving; the positive
        // button cancels the whole batch, including the running task.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        TestHost.idle();

        assertEquals(ConversionTask.Status.CANCEL, row(list, 0).status);
        assertFalse(out.exists());
        // The service stops once nothing is left to run.
        assertFalse(ConvertService.isRunning());
    }

    /** Cancel all while the first task's result still waits for the main thread. */
    @Test
    public void cancelAllRightAfterATaskFinishedEndsTheBatch() throws Exception {
        File in = TestHost.tone(new File(TestHost.music(), "in.wav"), 1, 440, 44100, 2);
        File out1 = new File(TestHost.music(), "Edited/done.mp3");
        File out2 = new File(TestHost.music(), "Edited/never.mp3");
        start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out1, false), out1.getAbsolutePath(), 1000, 2)
                .add(mp3Command(in, out2, false), out2.getAbsolutePath(), 1000, 2));
        // Waits for the service to start, then polls the service's own list rather than the
        // adapter, for at most 400 × 50 ms = 20 s, until the first task reports SUCCESS.
        TestHost.idleUntil(ConvertService::isRunning, 10000);
        for (int i = 0; i < 400 && ConvertService.getProcessList().get(0).status != ConversionTask.Status.SUCCESS; i++) {
            // Sleeping instead of idling keeps the main looper stopped, so the first task's result
            // is still queued for the main thread when the cancel arrives.
            Thread.sleep(50);
        }

        // the service takes the intent before the main thread runs again
        TestHost.app().startService(ConvertService.createCancelAllIntent(TestHost.app()));
        // Runs the service's start command for the cancel intent now, ahead of the queued
        // main-thread work; the second task must still never start.
        TestHost.runStartedServices();
        TestHost.idle();

        assertFalse(ConvertService.isRunning());
        assertTrue(out1.exists());
        assertFalse(out2.exists());
    }

    @Test
    public void reopenFromProgressNotification() {
        File in = TestHost.tone(new File(TestHost.music(), "in.wav"), 2, 440, 44100, 2);
        File out = new File(TestHost.music(), "Edited/again.mp3");
        final ListView first = start(ProcessingActivity.ProcessListBuilder.create()
                .add(mp3Command(in, out, true), out.getAbsolutePath(), 2000, 2));
        // Finishing the screen leaves the service running alone, so the reopened screen has to
        // rebuild its list from the service.
        activity.finish();
        // the progress notification opens the screen once the first progress is shown
        final NotificationManager nm = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 10 s until notification id 1 exists and carries a content intent.
        TestHost.idleUntil(() -> shadowOf(nm).getNotification(1) != null
                && shadowOf(nm).getNotification(1).contentIntent != null, 10000);
        Notification progress = shadowOf(nm).getNotification(1);
        assertTrue(ConvertService.isRunning());
        // getSavedIntent gives the intent the PendingIntent wraps, which opens a fresh
        // ProcessingActivity as a tap on the notification would.
        ListView list = open(shadowOf(progress.contentIntent).getSavedIntent());
        TestHost.idle();

        // The reopened screen shows the single running task, neither empty nor duplicated, and
        // sees it through to success.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ConversionTask.Status.SUCCESS, row(list, 0).status);
        assertTrue(out.exists());
    }

    /** The first row's Rename option: types the name and confirms; returns the name the field offered. */
    private static String rename(ListView list, String newName) {
        // Option 13 is the Rename entry in the options sheet.
        chooseOption(list, 0, 13);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name);
        // Read before the field is overwritten, so the caller can check what it was prefilled
        // with.
        String offered = name.getText().toString();
        name.setText(newName);
        // Settles so the confirm tap is not swallowed by the debounce after the option tap.
        TestHost.settle();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        TestHost.idle();
        return offered;
    }

    @Test
    public void renameFromOptions() {
        File out = finishedTask(new File(TestHost.music(), "Edited/old name.mp3"));
        ListView list = activity.findViewById(R.id.list);

        // The field offers the name without folder or extension, and the typed name gets the .mp3
        // extension back on disk.
        assertEquals("old name", rename(list, "new name"));

        File renamed = new File(out.getParentFile(), "new name.mp3");
        assertFalse(out.exists());
        assertEquals("mp3", TestHost.ffprobe(renamed, "stream=codec_name"));
        // The row's name holds the full path and follows the file to its new name.
        assertEquals(renamed.getAbsolutePath(), row(list, 0).name);
        // The media record moves with the file: the new path has a row and the old path has none.
        assertEquals(2, recordedType(renamed));
        assertEquals(-1, recordedType(out));
    }

    @Test
    public void renameThatCannotBeDoneKeepsTheFile() {
        File out = finishedTask(new File(TestHost.music(), "Edited/kept.mp3"));
        ListView list = activity.findViewById(R.id.list);

        // The slash makes the target a subfolder that does not exist, so the move cannot happen
        // and both file and row keep their old path.
        rename(list, "no such folder/kept");

        assertTrue(out.exists());
        assertEquals(out.getAbsolutePath(), row(list, 0).name);
    }

    @Test
    public void deleteFromOptions() {
        File out = finishedTask(new File(TestHost.music(), "Edited/gone.mp3"));
        ListView list = activity.findViewById(R.id.list);

        // Option 14 hands deletion to DeleteFileActivity for a result instead of deleting in
        // place.
        chooseOption(list, 0, 14);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The requested intent is replayed into a real DeleteFileActivity, whose confirmation
        // dialog is then accepted.
        DeleteFileActivity delete = Robolectric.buildActivity(DeleteFileActivity.class, request.intent).setup().get();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        TestHost.idleUntil(delete::isFinishing, 10000);
        assertTrue(delete.isFinishing());
        // The delete screen's result code and data are handed back to the processing screen by
        // hand; only after that does the row turn DELETED.
        shadowOf(activity).receiveResult(request.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());

        assertFalse(out.exists());
        assertEquals(-1, recordedType(out));
        assertEquals(ConversionTask.Status.DELETED, row(list, 0).status);
    }

    @Test
    public void infoFromOptions() {
        finishedTask(new File(TestHost.music(), "Edited/info.mp3"));
        ListView list = activity.findViewById(R.id.list);

        // Option 15 opens MediaInfoDialog; the file has only an audio stream, so the video codec
        // reads N/A.
        chooseOption(list, 0, 15);
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MediaInfoDialog");
        assertNotNull(info);
        Dialog dialog = info.getDialog();
        assertEquals("info.mp3", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("MP3", ((TextView) dialog.findViewById(R.id.audio_codec)).getText().toString());
        assertEquals("44100 Hz", ((TextView) dialog.findViewById(R.id.audio_sample)).getText().toString());
        assertEquals("N/A", ((TextView) dialog.findViewById(R.id.video_codec)).getText().toString());
    }
}
