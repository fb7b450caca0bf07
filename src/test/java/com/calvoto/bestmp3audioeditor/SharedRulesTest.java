/*
 * Checks the app.media helpers against fixed inputs under Robolectric, with a plain Application so
 * the app's own start-up code never runs. The tests share no state. One registers a fake provider
 * under the authority picker.test so a content Uri resolves through a _data column. One pins the
 * JVM default time zone and restores it afterwards, one builds a small folder tree in the app's
 * files dir, and the rest check strings only.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import app.media.FileUtils;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;

/**
 * Rules of the shared helpers that decide a job's result: which file a picked Uri names, the
 * extension a rename or conversion keeps, what the folder chooser lists, which files may become a
 * ringtone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedRulesTest {

    /** Another app's provider handing out a row with a _data column, as a media picker does. */
    public static class PickerProvider extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; there is nothing to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever the Uri, projection or selection, answers with one row holding
            // a single DATA column. The test therefore only shows that the helper reads the path
            // from that column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/storage/emulated/0/Music/picked song.mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pathFromUriForContentFileAndBarePaths() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority of the first Uri below; without it the
        // content resolver finds no provider for picker.test.
        Robolectric.setupContentProvider(PickerProvider.class, "picker.test");

        // Covers four Uri shapes plus null: another app's content Uri, a file Uri whose space must
        // come back intact, a bare path with no scheme, and a document id "primary:Music/x.mp3"
        // that must map onto the external storage root.
        assertEquals("/storage/emulated/0/Music/picked song.mp3",
                FileUtils.getPathFromUri(app, Uri.parse("content://picker.test/audio/12")));
        assertEquals("/sdcard/Music/a b.mp3",
                FileUtils.getPathFromUri(app, Uri.fromFile(new File("/sdcard/Music/a b.mp3"))));
        assertEquals("/sdcard/Music/a.mp3", FileUtils.getPathFromUri(app, Uri.parse("/sdcard/Music/a.mp3")));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/x.mp3").getPath(),
                FileUtils.getPathFromUri(app, Uri.parse(
                        "content://com.android.externalstorage.documents/document/primary%3AMusic%2Fx.mp3")));
        // A null Uri gives null rather than an exception.
        assertNull(FileUtils.getPathFromUri(app, null));
    }

    /** The cut's -ss: London kept UTC+1 all through 1970, so an offset taken from today's zone misplaces it. */
    @Test
    public void cutStartPrintsAsADurationInEveryZone() {
        // Saves the JVM-wide default zone so that later tests in the same process see it
        // unchanged, even when the assertion throws.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            // 1050 ms read as a duration gives 1 s and 50 ms, so "00:00:01.050". Formatted as a
            // London date in 1970, the hour would read 01 instead.
            assertEquals("00:00:01.050", MediaUtils.formatDateLocal(Locale.US, "HH:mm:ss.SSS", 1050));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void extensionKeepsItsDotAndIgnoresDotsInFolders() {
        // The extension is taken after the last dot of the file name only, so the dot in My.Music
        // is ignored. It keeps its dot and case (".MP3"), and a name without a dot gives "". The
        // base name drops just the last extension, so song.live.flac keeps "song.live".
        assertEquals(".MP3", FileUtils.getExtension("/storage/My.Music/song.MP3"));
        assertEquals("", FileUtils.getExtension("/storage/My.Music/song"));
        assertEquals("song.live", FileUtils.getBaseName("/storage/My.Music/song.live.flac"));
        assertEquals("song", FileUtils.getBaseName("/storage/My.Music/song"));
    }

    @Test
    public void folderListShowsVisibleFoldersSortedIgnoringCase() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chooser");
        for (String name : new String[]{"beta", "Alpha", ".hidden", "gamma"}) {
            // mkdirs also creates the chooser folder itself the first time round.
            new File(dir, name).mkdirs();
        }
        // A plain file among the folders, which the filter must leave out.
        new File(dir, "afile.mp3").createNewFile();

        // listFiles returns entries in no set order, so the expected order rests on the comparator
        // alone. The expected result holds folders only and leaves out the dot-named one.
        File[] contents = dir.listFiles(FileUtils.FOLDER_FILTER);
        Arrays.sort(contents, FileUtils.FILE_COMPARATOR);
        String[] names = new String[contents.length];
        for (int i = 0; i < contents.length; i++) {
            names[i] = contents[i].getName();
        }
        assertArrayEquals(new String[]{"Alpha", "beta", "gamma"}, names);
    }

    @Test
    public void ringtoneChoiceOffersOnlySupportedAudio() {
        // The extension check ignores case, so ".FLAC" passes. The .3gp and .ac3 files and the mp4
        // video are refused.
        assertTrue(MediaStoreUtils.isSupportedAudio("/sdcard/Music/a.mp3"));
        assertTrue(MediaStoreUtils.isSupportedAudio("/sdcard/Music/a.FLAC"));
        assertFalse(MediaStoreUtils.isSupportedAudio("/sdcard/Music/a.3gp"));
        assertFalse(MediaStoreUtils.isSupportedAudio("/sdcard/Music/a.ac3"));
        assertFalse(MediaStoreUtils.isSupportedAudio("/sdcard/DCIM/a.mp4"));
    }
}
