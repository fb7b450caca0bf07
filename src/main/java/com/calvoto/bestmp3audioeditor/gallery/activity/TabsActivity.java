/*
 * Hosts the audio picker for a tool screen and, once paths are picked, builds and starts that
 * screen's intent. createIntent stores the target class, its extras and two flags in the picker's
 * own intent. Fragments report picks through onFilesSelected, which passes that intent to
 * createTargetIntent, the one place the target intent is built; GalleryActivity uses it too. The
 * order in which fragments are added to the adapter sets the tab order, and tapping the current
 * tab again asks its fragment to scroll up.
 */
package com.calvoto.bestmp3audioeditor.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.BaseActivity;
import com.calvoto.bestmp3audioeditor.gallery.adapter.TabPagerAdapter;
import com.calvoto.bestmp3audioeditor.gallery.fragment.AlbumsFragment;
import com.calvoto.bestmp3audioeditor.gallery.fragment.ArtistsFragment;
import com.calvoto.bestmp3audioeditor.gallery.fragment.BrowseAudioFragment;
import com.calvoto.bestmp3audioeditor.gallery.fragment.PlainSongsFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import callback.FileSelectionListener;
import callback.ScrollableFragment;

/**
 * Picks audio for a tool screen: tabs of songs, albums, artists and a file browser. The picked
 * paths start the target class with the extras it was given: one file as the intent data (a file
 * Uri), several as the "m_paths" list.
 */
public class TabsActivity extends BaseActivity implements FileSelectionListener {

    /**
     * Extra keys shared with GalleryActivity, which writes the same keys so createTargetIntent can
     * read either picker's intent.
     */
    public static final String ARG_TARGET_CLASS = "ARG_TARGET_CLASS";
    public static final String ARG_TARGET_EXTRA = "ARG_TARGET_EXTRA";
    public static final String ARG_FOR_SINGLE_PROCESS = "ARG_FOR_SINGLE_PROCESS";
    public static final String ARG_ENABLE_MULTI_SELECT = "ARG_ENABLE_MULTI_SELECT";

    public static Intent createIntent(Context context, Class<?> target, Bundle targetExtra,
                                      boolean forSingleProcess, boolean enableMultiSelect) {
        return new Intent(context, TabsActivity.class)
                .putExtra(ARG_TARGET_CLASS, target)
                .putExtra(ARG_TARGET_EXTRA, targetExtra)
                .putExtra(ARG_FOR_SINGLE_PROCESS, forSingleProcess)
                .putExtra(ARG_ENABLE_MULTI_SELECT, enableMultiSelect);
    }

    /**
     * The target screen's intent for the picked paths, built from the picker's own intent. Null
     * when no target class was given.
     */
    static Intent createTargetIntent(Context context, Intent pickerIntent, String... paths) {
        // The class was stored as a Serializable extra, so it is read back and cast; a missing
        // extra gives null.
        Class<?> target = (Class<?>) pickerIntent.getSerializableExtra(ARG_TARGET_CLASS);
        // Also null for a null or empty path list, so callers start nothing and return false.
        if (target == null || paths == null || paths.length == 0) return null;
        Intent intent = new Intent(context, target);
        Bundle extras = pickerIntent.getBundleExtra(ARG_TARGET_EXTRA);
        // The caller's extras are copied first; the data Uri or the m_paths list is then added on
        // top of them.
        if (extras != null) intent.putExtras(extras);
        if (paths.length == 1) {
            intent.setData(Uri.fromFile(new File(paths[0])));
        } else {
            intent.putStringArrayListExtra("m_paths", new ArrayList<>(Arrays.asList(paths)));
        }
        return intent;
    }

    @Override
    public boolean onFilesSelected(String... paths) {
        Intent intent = createTargetIntent(this, getIntent(), paths);
        if (intent == null) return false;
        startActivity(intent);
        return true;
    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setToolbarTitle(getString(R.string.select_audio));

        // Tabs appear in the order the fragments are added: songs, albums, artists, browse.
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PlainSongsFragment(), getString(R.string.tab_songs));
        adapter.addFragment(new AlbumsFragment(), getString(R.string.tab_albums));
        adapter.addFragment(new ArtistsFragment(), getString(R.string.tab_artists));
        adapter.addFragment(new BrowseAudioFragment(), getString(R.string.tab_browse));

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's pages and keeps the selected tab
        // and the shown page in step.
        tabLayout.setupWithViewPager(viewPager);
        // Tapping the tab that is already shown scrolls its list back to the top.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The fragment at the tab's position in the adapter gets the call; a fragment that
                // does not implement ScrollableFragment is left as it is.
                Fragment fragment = adapter.getItem(tab.getPosition());
                if (fragment instanceof ScrollableFragment) {
                    ((ScrollableFragment) fragment).scrollToTop();
                }
            }
        });
    }
}
