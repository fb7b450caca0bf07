/*
 * Shows the song list of one album or artist and forwards the user's pick to a tool screen.
 * createIntent packs the target class, its extras and the two picker flags under TabsActivity's
 * keys, plus the type, id and title. onStorageReady reads the title, type and id to choose the
 * fragment. onFilesSelected hands this activity's intent to TabsActivity.createTargetIntent, so
 * both pickers start the target in the same way.
 */
package com.calvoto.bestmp3audioeditor.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.BaseActivity;
import com.calvoto.bestmp3audioeditor.gallery.fragment.AlbumSongsFragment;
import com.calvoto.bestmp3audioeditor.gallery.fragment.ArtistSongsFragment;

import callback.FileSelectionListener;

/**
 * The songs of one album (type 1) or one artist (type 2). Picked files start the target screen
 * the same way TabsActivity does.
 */
public class GalleryActivity extends BaseActivity implements FileSelectionListener {

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_ID = "ARG_ID";
    private static final String ARG_TITLE = "ARG_TITLE";

    /**
     * The target keys are TabsActivity's own, because createTargetIntent reads them back by those
     * names from this activity's intent.
     */
    public static Intent createIntent(Context context, Class target, Bundle targetExtra, int type, long id,
                                      String title, boolean forSingleProcess, boolean enableMultiSelect) {
        return new Intent(context, GalleryActivity.class)
                .putExtra(TabsActivity.ARG_TARGET_CLASS, target)
                .putExtra(TabsActivity.ARG_TARGET_EXTRA, targetExtra)
                .putExtra(TabsActivity.ARG_FOR_SINGLE_PROCESS, forSingleProcess)
                .putExtra(TabsActivity.ARG_ENABLE_MULTI_SELECT, enableMultiSelect)
                .putExtra(ARG_TYPE, type)
                .putExtra(ARG_ID, id)
                .putExtra(ARG_TITLE, title);
    }

    @Override
    public boolean onFilesSelected(String... paths) {
        Intent intent = TabsActivity.createTargetIntent(this, getIntent(), paths);
        // False when no target class was given or no path was picked, so nothing is started.
        if (intent == null) return false;
        startActivity(intent);
        return true;
    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        setToolbarTitle(intent.getStringExtra(ARG_TITLE));
        // A recreated screen keeps the fragment the manager restored.
        if (savedInstanceState == null) {
            // A missing id reads as -1 and is passed on to the fragment unchanged.
            long id = intent.getLongExtra(ARG_ID, -1);
            // Only type 2 shows artist songs; any other value, including a missing one (default
            // 1), shows album songs.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, intent.getIntExtra(ARG_TYPE, 1) == 2
                            ? ArtistSongsFragment.newInstance(id) : AlbumSongsFragment.newInstance(id))
                    .commit();
        }
    }
}
