/*
 * Drives the output folder's cutter tab the way a user reaches it. openCutterTab starts
 * LauncherActivity, follows its intent to MainActivity, taps the out-folder button and builds
 * OutFolderActivity from the started intent, keeping the controller and activity in fields so
 * tests can recreate it and reach its menu. Each test first writes generated audio into cutterDir,
 * then waits through cutterTab for the tab's RecyclerView to hold the expected row count. It then
 * works the rows through column, chooseOption and sortBy, covering sorting, reloads, live updates,
 * rename, delete, ringtone, info and audio focus.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvoto.bestmp3audioeditor.activity.DeleteFileActivity;
import com.calvoto.bestmp3audioeditor.activity.LauncherActivity;
import com.calvoto.bestmp3audioeditor.activity.MainActivity;
import com.calvoto.bestmp3audioeditor.outfolder.activity.OutFolderActivity;
import com.calvoto.bestmp3audioeditor.outfolder.adapter.OutAudioAdapter;
import com.calvoto.bestmp3audioeditor.outfolder.fragment.AudioCutterOutFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.AppPreferences;

/** The output folder's cutter tab, used as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class OutFolderTest {

    /**
     * Folder returned by MyApp.getOutputDir(4); files written here are the ones the cutter tab is
     * expected to list.
     */
    private File cutterDir;
    /**
     * Kept so a test can recreate the activity; after a recreate, activity must be read again from
     * it, since the instance is replaced.
     */
    private ActivityController<OutFolderActivity> controller;
    private OutFolderActivity activity;

    @Before
    public void setUp() {
        TestHost.prepare();
        cutterDir = MyApp.getOutputDir(4);
    }

    @Test
    public void listsCutterFilesWithTitleAndDurationAndSortsByName() {
        File b = TestHost.tone(new File(cutterDir, "beta.mp3"), 2, 440, 44100, 2);
        File a = TestHost.tone(new File(cutterDir, "alpha.wav"), 1, 880, 44100, 1);
        // Explicit timestamps fix the default newest-first order: beta at 1_600_000_000_000 is
        // newer than alpha at 1_500_000_000_000, so beta lists first even though alpha comes first
        // by name.
        b.setLastModified(1_600_000_000_000L);
        a.setLastModified(1_500_000_000_000L);

        RecyclerView list = openCutterTab(2);
        // newest first by default
        assertEquals(Arrays.asList("beta", "alpha"), column(list, R.id.title));
        // The durations match the 2 and 1 given to tone for beta and alpha, shown as mm:ss.
        assertEquals(Arrays.asList("00:02", "00:01"), column(list, R.id.duration));

        sortBy(R.id.sort_name, R.id.ascending);
        assertEquals(Arrays.asList("alpha", "beta"), column(list, R.id.title));
        sortBy(R.id.sort_name, R.id.descending);
        assertEquals(Arrays.asList("beta", "alpha"), column(list, R.id.title));

        // after a rotation the sort reaches the tabs on screen, not fresh copies of them
        controller.recreate();
        // recreate replaced the activity, so the field must point at the new one before cutterTab
        // searches its fragments.
        activity = controller.get();
        list = cutterTab(2);
        // The descending name order chosen before the rotation is still in force after it.
        assertEquals(Arrays.asList("beta", "alpha"), column(list, R.id.title));
        sortBy(R.id.sort_name, R.id.ascending);
        assertEquals(Arrays.asList("alpha", "beta"), column(list, R.id.title));
    }

    @Test
    public void leavingATabReloadsItFromTheOutputFoldersAsTheyAreNow() {
        TestHost.tone(new File(cutterDir, "here.mp3"), 1, 440, 44100, 1);
        RecyclerView list = openCutterTab(1);

        // the output folder changes (as the folder chooser saves it); leaving the tab reloads it
        AppPreferences.setOutputFolder(new File(TestHost.music(), "Edits").getAbsolutePath());
        // The new file goes into the legacy folder for the same type that the output folder was
        // just moved away from; the reload is expected to pick it up next to here.mp3, for two
        // rows.
        TestHost.tone(new File(MyApp.getLegacyDir(MyApp.getTypeName(4)), "moved.mp3"), 1, 550, 44100, 1);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The count is polled because the reload does not finish at once; 2 means both here.mp3
        // and moved.mp3 are listed.
        TestHost.idleUntil(() -> adapter(list).getItemCount() == 2, 20000);
        assertEquals(2, adapter(list).getItemCount());
    }

    @Test
    public void playAsksForFocusAgainAfterAnotherAppTookIt() {
        TestHost.tone(new File(cutterDir, "song.mp3"), 2, 440, 44100, 1);
        RecyclerView list = openCutterTab(1);
        // Playing the first row is what makes the app ask the shadow AudioManager for focus, so
        // first is read only after this.
        chooseOption(list, 0, R.id.action_play);
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        assertNotNull("playback asked for no focus", first);

        // another app takes the focus for good; then the user taps play
        first.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // The player fragment is found by its tag; its play/pause button stands in for the user's
        // tap after the loss.
        Fragment player = activity.getSupportFragmentManager().findFragmentByTag("MusicPlayer");
        player.getView().findViewById(R.id.btn_play_pause).performClick();
        settle();
        // Comparing identity instead of testing for null proves a new focus request was made after
        // the loss, not that the old one was left in place.
        assertNotSame(first, audio.getLastAudioFocusRequest());
    }

    @Test
    public void newOutputsKeepShowingUpWhileTheTabIsOpen() {
        TestHost.tone(new File(cutterDir, "one.mp3"), 1, 440, 44100, 1);
        RecyclerView list = openCutterTab(1);

        TestHost.tone(new File(cutterDir, "two.mp3"), 1, 550, 44100, 1);
        // two.mp3 appears only after the tab has loaded, so the count can only reach 2 if the tab
        // notices the folder change.
        TestHost.idleUntil(() -> adapter(list).getItemCount() == 2, 20000);
        assertEquals(2, adapter(list).getItemCount());
        // the loader keeps watching after it delivered the refreshed list
        TestHost.tone(new File(cutterDir, "three.mp3"), 1, 660, 44100, 1);
        TestHost.idleUntil(() -> adapter(list).getItemCount() == 3, 20000);
        assertEquals(3, adapter(list).getItemCount());
    }

    @Test
    public void renameChangesFileAndRow() {
        File f = TestHost.tone(new File(cutterDir, "old name.mp3"), 1, 440, 44100, 1);
        RecyclerView list = openCutterTab(1);

        chooseOption(list, 0, R.id.action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("new name");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the rename and the list refresh run before the disk and the row are checked.
        settle();

        assertFalse(f.exists());
        // Only "new name" was typed, yet the file keeps its .mp3 extension.
        assertTrue(new File(cutterDir, "new name.mp3").exists());
        // The row shows the name without its extension.
        assertEquals(Arrays.asList("new name"), column(list, R.id.title));
    }

    @Test
    public void confirmedDeleteRemovesFileAndRow() {
        File keep = TestHost.tone(new File(cutterDir, "keep.mp3"), 1, 440, 44100, 1);
        File gone = TestHost.tone(new File(cutterDir, "gone.mp3"), 1, 880, 44100, 1);
        // These timestamps put gone, the newer file, in row 0 under the default newest-first
        // order, so the delete below targets it and not keep.
        keep.setLastModified(1_500_000_000_000L);
        gone.setLastModified(1_600_000_000_000L);
        RecyclerView list = openCutterTab(2);

        chooseOption(list, 0, R.id.action_delete);
        // Deleting runs in its own activity started by the menu choice; the test builds that
        // activity by hand from the started intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeleteFileActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DeleteFileActivity> deleting = Robolectric.buildActivity(DeleteFileActivity.class, started).setup();
        settle();
        Dialog before = ShadowDialog.getLatestDialog();
        deleting.recreate(); // rotated while the confirmation shows: the old one closes, a new one asks
        settle();
        // before is still referenced, so the test can prove the pre-rotation dialog was dismissed
        // rather than left showing.
        assertFalse(before.isShowing());
        // After recreate the controller holds a new instance, and the wait below needs this one to
        // see it finish.
        DeleteFileActivity delete = deleting.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file's removal and the activity's finish do not happen at once, so both are polled
        // together.
        TestHost.idleUntil(() -> !gone.exists() && delete.isFinishing(), 20000);
        // The tab's list catches up on its own, down to the one remaining row.
        TestHost.idleUntil(() -> adapter(list).getItemCount() == 1, 20000);
        settle();

        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(Arrays.asList("keep"), column(list, R.id.title));
    }

    @Test
    public void setAsRingtoneStoresTheFileWhenWriteSettingsIsAllowed() {
        File f = TestHost.tone(new File(cutterDir, "ring.mp3"), 1, 440, 44100, 1);
        // Granting WRITE_SETTINGS lets the app change the system default ringtone itself.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        RecyclerView list = openCutterTab(1);

        chooseOption(list, 0, R.id.action_default_ringtone);
        settle();

        // The default ringtone URI is read back and resolved through the content resolver to its
        // DATA column, which must be this file's own path.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        try (Cursor c = activity.getContentResolver().query(ringtone,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c != null && c.moveToFirst());
            assertEquals(f.getAbsolutePath(), c.getString(0));
        }
    }

    @Test
    public void infoShowsCodecAndDuration() {
        TestHost.tone(new File(cutterDir, "info.mp3"), 2, 440, 44100, 2);
        RecyclerView list = openCutterTab(1);

        chooseOption(list, 0, R.id.action_info);
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An .mp3 file shows MP3 as its codec, and the 2 given to tone shows as 00:02.
        assertEquals("MP3", ((TextView) dialog.findViewById(R.id.audio_codec)).getText().toString());
        assertEquals("00:02", ((TextView) dialog.findViewById(R.id.duration)).getText().toString());
    }

    /** Starts the app, opens the out folder from MainActivity's button and waits for the cutter tab to list count rows. */
    private RecyclerView openCutterTab(int count) {
        // the launcher readies ffmpeg and goes on to the main screen
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // peek leaves the intent queued, so getNextStartedActivity can take it on the next line;
        // the wait covers the launcher's ffmpeg setup, up to 30000.
        TestHost.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 30000);
        Intent toMain = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // settle makes the tap below come after MainActivity's pending frames and the click
        // debounce delay.
        settle();
        main.findViewById(R.id.out_folder).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OutFolderActivity.class.getName(), started.getComponent().getClassName());
        // Stored in fields so tests can recreate the activity and click its menu items.
        controller = Robolectric.buildActivity(OutFolderActivity.class, started).setup();
        activity = controller.get();
        return cutterTab(count);
    }

    /** The cutter tab's list once it shows count rows. */
    private RecyclerView cutterTab(int count) {
        // The loop keeps the last AudioCutterOutFragment it finds; if there is none, tab stays
        // null and the assert below reports it.
        AudioCutterOutFragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioCutterOutFragment) {
                tab = (AudioCutterOutFragment) f;
            }
        }
        assertNotNull(tab);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // Rows load later than the tab, so the count is polled; if the wait runs out, the assert
        // after it fails with the real count.
        TestHost.idleUntil(() -> adapter(list).getItemCount() == count, 30000);
        settle();
        assertEquals(count, adapter(list).getItemCount());
        return list;
    }

    private static OutAudioAdapter adapter(RecyclerView list) {
        return (OutAudioAdapter) list.getAdapter();
    }

    /** Lets pending frames and the click debounce delay pass. */
    private static void settle() {
        TestHost.settle();
        TestHost.idle();
    }

    /** The text of one view in every shown row, top to bottom. */
    private static List<String> column(RecyclerView list, int id) {
        // A RecyclerView has no child views until it is measured and laid out, so a forced 1080 by
        // 1920 pass binds the visible rows and getChildAt returns them top to bottom; rows below
        // that height would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the row's "more" button and picks an entry of its menu. */
    private void chooseOption(RecyclerView list, int row, int itemId) {
        // Called only for its layout pass, so the row's views exist before its more button is
        // tapped.
        column(list, R.id.title);
        list.getChildAt(row).findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be visible in this row's menu; its listener is then called directly, as a
        // tap on the entry would call it.
        assertTrue(popup.getMenu().findItem(itemId).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        settle();
    }

    /** Out folder menu: Sort, then the given field and order, then OK. */
    private void sortBy(int field, int order) {
        // Fires the activity's Sort option; the dialog it opens is the latest shown, so the field,
        // order and OK are clicked in that dialog.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(field).performClick();
        dialog.findViewById(order).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        settle();
    }
}
