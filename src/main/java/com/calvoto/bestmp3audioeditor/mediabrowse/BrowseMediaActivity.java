/*
 * Hosts one MediaBrowseFragment per folder in a single container and keeps the picked files
 * itself, so picks survive moving between folders. Fragments report taps through onFileClick and
 * call isSelectable and isFileSelected when drawing. The activity updates the set, refreshes the
 * current fragment's list and the Done item, and finishes with RESULT_OK and the paths. The media
 * type, extensions and limit are read once in onStorageReady and passed to every new fragment.
 */
package com.calvoto.bestmp3audioeditor.mediabrowse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.media.MediaUtils;

/**
 * Browses the storage folder by folder for audio or video files. With a limit of 1 a tapped file
 * is returned at once; otherwise files are checked (up to the limit, -1 for no limit) and Done
 * returns them. The paths come back as the "extra_files" list.
 */
public class BrowseMediaActivity extends BaseActivity implements BrowseCallback {

    public enum MediaType {AUDIO, VIDEO}

    private static final String EXTRA_MEDIA_TYPE = "media_type";
    private static final String EXTRA_EXTENSIONS = "extensions";
    private static final String EXTRA_LIMIT = "limit";
    public static final String EXTRA_FILES = "extra_files";

    /**
     * LinkedHashSet keeps the paths in the order they were picked, with no duplicates, and that
     * order is the order returned.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private MediaType mediaType;
    private String[] extensions;
    private int limit;

    public static Intent createIntent(Context context, MediaType type, String[] exts, int limit) {
        return new Intent(context, BrowseMediaActivity.class)
                .putExtra(EXTRA_MEDIA_TYPE, type)
                .putExtra(EXTRA_EXTENSIONS, exts)
                .putExtra(EXTRA_LIMIT, limit);
    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_browse_media);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        mediaType = (MediaType) intent.getSerializableExtra(EXTRA_MEDIA_TYPE);
        if (mediaType == null) mediaType = MediaType.AUDIO;
        extensions = intent.getStringArrayExtra(EXTRA_EXTENSIONS);
        // A missing limit counts as 1, so a plain intent returns the first file tapped.
        limit = intent.getIntExtra(EXTRA_LIMIT, 1);
        setToolbarTitle(getString(mediaType == MediaType.VIDEO ? R.string.select_video : R.string.select_audio));
        // On recreation the fragment manager restores the fragments and back stack, so the root
        // folder is added only on first creation; a null path is passed for it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MediaBrowseFragment.newInstance(null, mediaType, extensions))
                    .commit();
        }
    }

    private MediaBrowseFragment currentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof MediaBrowseFragment ? (MediaBrowseFragment) fragment : null;
    }

    private void finishWithFiles(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_FILES, paths));
        finish();
    }

    @Override
    public void onFileClick(File file) {
        if (file.isDirectory()) {
            // Each folder is a fragment on the back stack, so Back returns to the parent folder.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MediaBrowseFragment.newInstance(file.getAbsolutePath(), mediaType, extensions))
                    .addToBackStack(null)
                    .commit();
            return;
        }
        String path = file.getAbsolutePath();
        // With limit 1 the tap ends the screen at once with a one-path list; the selection set is
        // not used.
        if (!isSelectable()) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            finishWithFiles(paths);
            return;
        }
        // A picked file is unpicked whatever the count. A new file is refused only when limit > 0
        // and the limit is reached: with limit 3 and 3 picked, the toast shows. Limit 0 or -1
        // never caps.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (limit > 0 && selected.size() >= limit) {
            MediaUtils.showToast(getApplicationContext(), getString(R.string.select_files_limit_msg, limit), false);
            return;
        } else {
            selected.add(path);
        }
        // The list is redrawn so check marks follow the set, and the menu is rebuilt so Done shows
        // exactly when something is picked.
        MediaBrowseFragment fragment = currentFragment();
        if (fragment != null) fragment.getAdapter().notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public boolean isSelectable() {
        return limit != 1;
    }

    @Override
    public boolean isFileSelected(File file) {
        return selected.contains(file.getAbsolutePath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browse_media_menu, menu);
        menu.findItem(R.id.action_done).setVisible(isSelectable() && !selected.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            // A copy of the set, in pick order, becomes the result.
            finishWithFiles(new ArrayList<>(selected));
            return true;
        } else if (id == R.id.sort_name || id == R.id.sort_date || id == R.id.sort_type) {
            MediaBrowseFragment fragment = currentFragment();
            // The menu item id itself is handed to the fragment as the sort order; it applies only
            // to the folder shown now.
            if (fragment != null) fragment.setSortOrder(id);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each back-stack entry is one folder deeper, so Back climbs one folder at a time until
        // the root, then leaves the screen as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
