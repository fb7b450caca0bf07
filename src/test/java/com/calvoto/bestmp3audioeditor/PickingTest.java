/*
 * Tests how audio is picked for the tools, from MainActivity's buttons through TabsActivity's
 * song, album, artist and browse tabs to the intent that opens the tool. song writes one-second
 * sine files with ffmpeg into the music folder, with chosen timestamps and metadata. openPicker
 * and startNext follow the intent each screen starts and build the next activity from it with
 * Robolectric, so a test walks the screens as a user would. list waits for a fragment's rows,
 * titles and row read them, and assertOpensCutterWith checks the final single-file intent.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvoto.bestmp3audioeditor.activity.AudioCutterActivity;
import com.calvoto.bestmp3audioeditor.activity.AudioMergeMixActivity;
import com.calvoto.bestmp3audioeditor.activity.MainActivity;
import com.calvoto.bestmp3audioeditor.gallery.activity.GalleryActivity;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;
import com.calvoto.bestmp3audioeditor.gallery.fragment.AlbumsFragment;
import com.calvoto.bestmp3audioeditor.gallery.fragment.ArtistsFragment;
import com.calvoto.bestmp3audioeditor.gallery.fragment.PlainSongsFragment;
import com.calvoto.bestmp3audioeditor.mediabrowse.BrowseMediaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.media.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picking audio for the tools: the song, album and artist lists and the folder browser that
 * MainActivity's buttons open through TabsActivity, ending on the tool screen's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {

    @Before
    public void setUp() {
        TestHost.prepare();
        // AppPreferences keeps its preferences in a static field, which outlives a test here.
        AppPreferences.init(TestHost.app());
        // Resetting to 0 gives every test the same starting order, which the tests read as newest
        // first, whatever sort an earlier test saved.
        AppPreferences.setSongsSortBy(0);
    }

    /**
     * Builds the ffmpeg command: a lavfi sine source at 440 Hz for one second, -y to overwrite, -v
     * error to quiet the log, then one -metadata flag per pair, and the output path last so ffmpeg
     * picks the format from the extension. For example, "album=Road Songs" becomes -metadata
     * album=Road Songs.
     */
    private static File song(String name, long modified, String... metadata) {
        File f = new File(TestHost.music(), name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=1"));
        for (String m : metadata) {
            cmd.add("-metadata");
            cmd.add(m);
        }
        cmd.add(f.getAbsolutePath());
        TestHost.run(cmd.toArray(new String[0]));
        // Set after ffmpeg has written the file, since writing it would replace the time.
        f.setLastModified(modified);
        return f;
    }

    /** Taps a MainActivity tool button and opens the picker it starts. */
    private static TabsActivity openPicker(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Lets the click's work and the debounce delay pass before the started intent is read.
        TestHost.settle();
        return startNext(main, TabsActivity.class);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        TestHost.settle();
        return activity;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type; the AssertionError reports when none is
            // attached.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The fragment's list once it holds rows rows (the songs list adds its browse footer). */
    private static RecyclerView list(Fragment fragment, int rows) {
        final RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Besides the count, the wait needs at least min(rows, 3) rows laid out, so titles and row
        // have views to read. With two songs, rows is 3 because of the footer, and all three must
        // be on screen.
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() >= Math.min(rows, 3), 30000);
        assertNotNull("no rows", list.getAdapter());
        assertEquals(rows, list.getAdapter().getItemCount());
        TestHost.settle();
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Rows without a title view, such as the songs list's browse footer, are skipped, so
            // two songs give two titles from three rows.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        // The error lists the titles on screen, to show what was there instead.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    private static void assertOpensCutterWith(Activity picker, File file) {
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertNotNull("the cutter was not started", next);
        assertEquals(AudioCutterActivity.class.getName(), next.getComponent().getClassName());
        // A single pick carries the file as a file URI in the data and no m_paths list, which only
        // the multi-pick path fills.
        assertEquals(Uri.fromFile(file), next.getData());
        assertFalse(next.hasExtra("m_paths"));
    }

    private static View find(View root, int itemId) {
        // Depth-first search of the view tree for the action view of the menu item with this id;
        // it returns the first match, or null once the whole tree has been searched.
        if (root instanceof ActionMenuItemView && ((ActionMenuItemView) root).getItemData().getItemId() == itemId) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tapOnASongOpensTheCutterWithIt() {
        song("alpha.mp3", 1_500_000_000_000L);
        File beta = song("beta.wav", 1_600_000_000_000L);

        TabsActivity tabs = openPicker(R.id.audio_cutter);
        // Three rows: the two songs plus the browse footer.
        RecyclerView list = list(fragment(tabs, PlainSongsFragment.class), 3);
        // newest first
        assertEquals(Arrays.asList("beta", "alpha"), titles(list));

        row(list, "beta").performClick();
        assertOpensCutterWith(tabs, beta);
    }

    @Test
    public void longPressSelectsSeveralAndDoneHandsThemToMergeMix() {
        File a = song("one.mp3", 1_600_000_000_000L);
        File b = song("two.mp3", 1_500_000_000_000L);
        song("three.mp3", 1_400_000_000_000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.audio_merger).performClick();
        TestHost.settle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK starts disabled and is enabled only after a list entry is chosen; entry 1 is picked
        // on the next line.
        assertFalse(choice.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        TabsActivity tabs = startNext(main, TabsActivity.class);

        // Four rows: three songs plus the footer.
        RecyclerView list = list(fragment(tabs, PlainSongsFragment.class), 4);
        // A long press on two starts selection, and a plain tap on one then adds it, so the paths
        // below follow that order: b before a.
        row(list, "two").performLongClick();
        TestHost.settle();
        row(list, "one").performClick();
        TestHost.settle();
        View done = find(tabs.getWindow().getDecorView(), R.id.action_done);
        assertNotNull("no Done in the selection bar", done);
        done.performClick();
        TestHost.settle();

        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertNotNull("merge/mix was not started", next);
        assertEquals(AudioMergeMixActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()), next.getStringArrayListExtra("m_paths"));
        // Matches the position 1 chosen in the dialog before the picker opened.
        assertEquals(1, next.getIntExtra("ARG_PROCESS_SELECTION", -1));
        // The merge/mix intent carries only the path list and no data URI.
        assertNull(next.getData());
    }

    @Test
    public void openingAnAlbumListsItsSongsToPickFrom() {
        File road = song("road.mp3", 1_600_000_000_000L, "album=Road Songs", "artist=The Band");
        song("home.mp3", 1_500_000_000_000L, "album=Road Songs", "artist=The Band");
        song("other.mp3", 1_400_000_000_000L, "album=Elsewhere", "artist=Someone");

        TabsActivity tabs = openPicker(R.id.audio_cutter);
        ((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(1);
        TestHost.settle();
        // The metadata gives two albums, Road Songs and Elsewhere.
        RecyclerView albums = list(fragment(tabs, AlbumsFragment.class), 2);
        row(albums, "Road Songs").performClick();
        TestHost.settle();

        GalleryActivity gallery = startNext(tabs, GalleryActivity.class);
        assertEquals("Road Songs", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle().toString());
        // The gallery's list holds the album's two songs plus the footer; road lists before home
        // because it is newer.
        RecyclerView songs = list(gallery.getSupportFragmentManager().findFragmentById(R.id.container), 3);
        assertEquals(Arrays.asList("road", "home"), titles(songs));
        row(songs, "road").performClick();
        assertOpensCutterWith(gallery, road);
    }

    @Test
    public void openingAnArtistListsTheirSongsToPickFrom() {
        song("first.mp3", 1_600_000_000_000L, "album=A", "artist=Solo Singer");
        File second = song("second.mp3", 1_500_000_000_000L, "album=B", "artist=Solo Singer");
        song("third.mp3", 1_400_000_000_000L, "album=C", "artist=Other Band");

        TabsActivity tabs = openPicker(R.id.audio_cutter);
        ((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestHost.settle();
        // Two artists come from the metadata: Solo Singer and Other Band.
        RecyclerView artists = list(fragment(tabs, ArtistsFragment.class), 2);
        View solo = row(artists, "Solo Singer");
        // Solo Singer has songs in albums A and B, hence 2 albums.
        assertEquals("2 albums", ((TextView) solo.findViewById(R.id.info)).getText().toString());
        solo.performClick();
        TestHost.settle();

        GalleryActivity gallery = startNext(tabs, GalleryActivity.class);
        RecyclerView songs = list(gallery.getSupportFragmentManager().findFragmentById(R.id.container), 3);
        assertEquals(Arrays.asList("first", "second"), titles(songs));
        row(songs, "second").performClick();
        assertOpensCutterWith(gallery, second);
    }

    @Test
    public void browsingFoldersPicksAFile() {
        File picked = song("picked.mp3", 1_600_000_000_000L);

        TabsActivity tabs = openPicker(R.id.audio_cutter);
        // The request is kept so its intent can build the browser and, later, the result can be
        // sent back to the tabs screen.
        ShadowActivity.IntentForResult request = browseRequest(tabs);
        BrowseMediaActivity browser = Robolectric.buildActivity(BrowseMediaActivity.class, request.intent).setup().get();
        // Passing no name only waits for the root folder; the next call opens the entry named like
        // the music folder.
        ListView folder = open(browser, null);
        folder = open(browser, folder, TestHost.music().getName());
        // picked.mp3 is the only file in the music folder here.
        assertEquals(1, folder.getAdapter().getCount());
        folder.performItemClick(null, 0, 0);
        TestHost.settle();

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        Intent result = shadowOf(browser).getResultIntent();
        // The browser returns its pick as a path list under extra_files.
        assertEquals(Arrays.asList(picked.getAbsolutePath()), result.getStringArrayListExtra("extra_files"));

        // Robolectric does not hand the result back by itself, so it is delivered to the tabs
        // screen here, which then starts the cutter.
        shadowOf(tabs).receiveResult(request.intent, Activity.RESULT_OK, result);
        TestHost.settle();
        assertOpensCutterWith(tabs, picked);
    }

    @Test
    public void browsedFolderFollowsItsFilesOnDisk() {
        File first = song("first.mp3", 1_600_000_000_000L);
        TabsActivity tabs = openPicker(R.id.audio_cutter);
        BrowseMediaActivity browser = Robolectric.buildActivity(BrowseMediaActivity.class,
                browseRequest(tabs).intent).setup().get();
        // The root folder is awaited first, then the music folder is opened from it; folder is
        // final so the waits below can read it.
        final ListView folder = open(browser, open(browser, null), TestHost.music().getName());
        assertEquals(1, folder.getCount());

        // the list follows a file added, and after that a folder emptied
        File second = song("second.mp3", 1_500_000_000_000L);
        // second.mp3 was written after the folder was shown, so the count reaches 2 only if the
        // list follows the disk.
        TestHost.idleUntil(() -> folder.getCount() == 2, 20000);
        assertEquals(2, folder.getCount());
        assertTrue(first.delete() && second.delete());
        // With both files deleted the same ListView must drop to zero entries.
        TestHost.idleUntil(() -> folder.getCount() == 0, 20000);
        assertEquals(0, folder.getCount());
    }

    /** The browse tab's button: the request it starts the folder browser with. */
    private static ShadowActivity.IntentForResult browseRequest(TabsActivity tabs) {
        ((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Lets the pager switch to page 3 before the browse button is looked up.
        TestHost.settle();
        tabs.findViewById(R.id.browse).performClick();
        TestHost.settle();
        // The request intent is returned so the test can build the browser and send its result
        // back.
        ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
        assertNotNull("the browser was not started", request);
        assertEquals(BrowseMediaActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** Waits for the browser's current folder; with a name, opens that entry first. */
    private static ListView open(BrowseMediaActivity browser, ListView current, String... name) {
        // name is an optional vararg, and only its first element is used.
        if (name.length > 0) {
            int position = -1;
            // Keeps the last entry with a matching file name, or -1 if none matches.
            for (int i = 0; i < current.getAdapter().getCount(); i++) {
                if (((File) current.getAdapter().getItem(i)).getName().equals(name[0])) position = i;
            }
            assertTrue("no entry " + name[0], position >= 0);
            current.performItemClick(null, position, position);
            TestHost.settle();
        }
        // Read from the container again after the click, so it is the list of the folder now
        // shown.
        final ListView list = browser.getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.list);
        // Waits only until the list is non-empty, so an empty folder would make this wait run out.
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        TestHost.settle();
        return list;
    }

    @Test
    public void searchNarrowsTheSongs() {
        song("morning walk.mp3", 1_600_000_000_000L);
        song("evening run.mp3", 1_500_000_000_000L);
        song("morning run.mp3", 1_400_000_000_000L);

        TabsActivity tabs = openPicker(R.id.audio_cutter);
        list(fragment(tabs, PlainSongsFragment.class), 4);
        // The search item lives in the toolbar's menu, and expanding it creates its SearchView.
        MenuItem search = ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        TestHost.settle();
        ((SearchView) search.getActionView()).setQuery("morning", false);
        // Three rows: the two titles containing morning plus the footer; the query is set without
        // submitting, and the list still narrows.
        RecyclerView list = list(fragment(tabs, PlainSongsFragment.class), 3);
        assertEquals(Arrays.asList("morning walk", "morning run"), titles(list));
    }

    @Test
    public void chosenSortOrderIsKeptWhenThePickerOpensAgain() {
        song("bravo.mp3", 1_600_000_000_000L);
        song("charlie.mp3", 1_500_000_000_000L);
        song("alpha.mp3", 1_400_000_000_000L);

        TabsActivity tabs = openPicker(R.id.audio_cutter);
        RecyclerView list = list(fragment(tabs, PlainSongsFragment.class), 4);
        // Default order follows the timestamps: bravo, charlie, then alpha.
        assertEquals(Arrays.asList("bravo", "charlie", "alpha"), titles(list));

        // The menu item with id 3 opens the sort dialog that is filled in below.
        shadowOf(tabs).clickMenuItem(3);
        TestHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sort_name).performClick();
        dialog.findViewById(R.id.ascending).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        TestHost.settle();
        // list is assigned again further down, so the lambda needs this final copy.
        final RecyclerView sorted = list;
        TestHost.idleUntil(() -> titles(sorted).equals(Arrays.asList("alpha", "bravo", "charlie")), 20000);
        assertEquals(Arrays.asList("alpha", "bravo", "charlie"), titles(list));
        // The same intent builds a fresh TabsActivity once this one is finished, so only stored
        // state can carry the order across.
        Intent intent = tabs.getIntent();
        tabs.finish();
        TestHost.settle();

        TabsActivity again = Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
        TestHost.settle();
        list = list(fragment(again, PlainSongsFragment.class), 4);
        assertEquals(Arrays.asList("alpha", "bravo", "charlie"), titles(list));
    }
}
