/*
 * Lists audio files from a cursor loader and lets the user pick one file or several, handing the
 * chosen paths to a subclass through addSelectedFiles. The loader is built by createCursorLoader
 * from the current search query and sortOrder. reloadData restarts it whenever the search text,
 * the sort or a swipe refresh changes. Plain taps hand over one path at once. Once a long press
 * opens the action mode, taps toggle selection instead, and Done hands over all selected paths.
 * Paths also arrive from the media browser (request 101) and the voice recorder (100), with a
 * storage-permission round trip (102). The flags loadOnResume, finishActionModeOnPause and
 * collapseSearchOnResume defer work to onStart, onPause and onResume.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import app.media.FileUtils;

import androidx.appcompat.view.ActionMode;

import app.media.AppPreferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.ConvertService;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.PermissionsRequestActivity;
import com.calvoto.bestmp3audioeditor.dialog.SongOptionsDialog;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;
import com.calvoto.bestmp3audioeditor.gallery.adapter.AudioGalleryAdapter;
import com.calvoto.bestmp3audioeditor.helper.LinearLayoutManagerWithSmoothScroller;
import com.calvoto.bestmp3audioeditor.mediabrowse.BrowseMediaActivity;
import com.calvoto.bestmp3audioeditor.widget.compound.RadioGroup2;
import com.calvoto.bestmp3audioeditor.widget.recyclerfastscroll.RecyclerFastScroller;

import androidx.loader.content.Loader;

import app.media.DebouncedClickListener;
import app.media.MediaUtils;

import androidx.core.content.ContextCompat;

import mediastore.MediaQueryHelper;

import callback.ScrollableFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import base.BaseActivity;

/**
 * Subclasses supply the cursor loader and decide what to do with picked paths; activity and
 * loaderId are inherited fields that most methods here depend on.
 */
public abstract class AbsSongsFragment extends RequestIdFragment
        implements ScrollableFragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.spinner_loading)
    ProgressBar mSpinnerLoading;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefresh;
    /**
     * Non-null only while the selection bar is shown; onDestroyActionMode sets it back to null,
     * and several handlers test it to decide whether a tap toggles selection or picks a file.
     */
    private ActionMode actionMode;
    private AudioGalleryAdapter adapter;
    private MenuItem searchMenuItem;
    /**
     * Both are read from the launching intent in onActivityCreated. multiSelectEnabled gates
     * long-press selection and the browser limit. singleProcess skips the per-selection limit
     * check.
     */
    private boolean singleProcess, multiSelectEnabled = false;
    /**
     * loadOnResume starts true and is cleared by the first reloadData, so onStart loads only once.
     * The other two are set after a successful hand-off so the action mode and the search close
     * later in the lifecycle.
     */
    private boolean loadOnResume = true, finishActionModeOnPause, collapseSearchOnResume;
    /**
     * Trimmed search text; null until the search view is used, and reset to "" whenever search
     * expands or collapses.
     */
    private String query;

    /**
     * Drives the contextual selection bar started in startActionMode.
     */
    private ActionMode.Callback actionModeCallback =
            new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    activity.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Done passes every selected path but does not end the mode itself; onPause or
                    // onStop ends it.
                    if (item.getItemId() == R.id.action_done) {
                        List<String> selectFiles = adapter.getSelectedPaths();
                        onFilesSelected(selectFiles.toArray(new String[0]));
                    }
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Undoes the status bar tint from startActionMode and clears the selection, so
                    // later taps pick a single file again.
                    resetStatusBarColor();
                    if (adapter != null) adapter.clearSelection();
                    actionMode = null;
                }
            };

    /**
     * Sort code 0 to 7, loaded from AppPreferences in onCreateView and checked again in onResume.
     */
    private int sortOrder = 0;

    /**
     * Only a hand-off the subclass accepts arms the flags, so a rejected one leaves the selection
     * and the search open.
     */
    private void onFilesSelected(String... files) {
        if (addSelectedFiles(files)) {
            collapseSearchOnResume = true;
            finishActionModeOnPause = true;
        }
    }


    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The spinner shows only when no rows are on screen yet, so a reload over an existing
            // list keeps the rows visible.
            if (adapter == null || adapter.getItemCount() == 0)
                mSpinnerLoading.setVisibility(View.VISIBLE);
            adapter.setLoading(true);
            return createCursorLoader();
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            mSpinnerLoading.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Swaps in the new cursor together with the current query.
            adapter.refreshCursor(cursor, query);
            adapter.setLoading(false);
            mSwipeRefresh.setRefreshing(false);
            // The adapter is attached on the first finished load, not in onCreateView.
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(adapter);
            }

            // After a reload the selection count is read again; if it is zero the action mode
            // closes, otherwise the title shows the new count.
            if (actionMode != null) {
                int totalSelected = adapter.getSelectedCount();
                if (totalSelected == 0) {
                    actionMode.finish();
                } else {
                    updateActionModeTitle(totalSelected);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor when the loader is reset so the adapter stops reading it.
            adapter.refreshCursor(null, query);
        }
    };
    // View type 2 is the row that opens the file browser; cursor column 10 holds the id, column 1 the path.
    private AudioGalleryAdapter.ItemClickListener itemListener = new AudioGalleryAdapter.ItemClickListener() {

        // Returning false leaves the long press unhandled; this happens for the browser row, when
        // multi-select is off, and on cursor errors.
        @Override
        public boolean onItemLongClick(View view, int position) {
            if (adapter.getItemViewType(position) == 2) return false;
            if (!multiSelectEnabled) return false;
            Cursor cursor = adapter.getItem(position);
            if (cursor == null) return false;
            try {
                long id = cursor.getLong(10);
                String path = cursor.getString(1);

                final int selectLimit = ConvertService.getMaxProcesses(activity);
                // An item already selected, or any item in single-process mode, may always be
                // toggled; otherwise the limit applies. With a limit of 3 and 3 selected,
                // long-pressing a fourth row shows the toast and changes nothing.
                if (!(adapter.isSelected(id) || singleProcess) && adapter.getSelectedCount() >= selectLimit) {
                    MediaUtils.showToast(activity.getApplicationContext(), getString(R.string.select_files_limit_msg, selectLimit), false);
                    return true;
                }

                // toggleSelection returns the new state, and the row's marks are set directly on
                // the clicked view rather than by rebinding.
                if (adapter.toggleSelection(id, path)) {
                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
                }

                // The first selection starts the action mode and clearing the last one ends it;
                // startActionMode can return null, hence the guard before the title update.
                if (adapter.getSelectedCount() == 0 && actionMode != null) actionMode.finish();
                else {
                    if (actionMode == null && adapter.getSelectedCount() > 0)
                        actionMode = startActionMode(actionModeCallback);
                    if (actionMode != null) updateActionModeTitle(adapter.getSelectedCount());
                }
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }

        @Override
        public void onItemClick(View view, int position) {

            // The browser row opens the media picker instead of selecting anything.
            if (adapter.getItemViewType(position) == 2) {
                pickAudio();
                return;
            }

            Cursor cursor = adapter.getItem(position);
            if (cursor == null) return;
            try {
                long id = cursor.getLong(10);
                String path = cursor.getString(1);
                // While the action mode is open a tap toggles selection under the same limit rule
                // as a long press; otherwise the single path is handed over at once.
                if (actionMode != null) {
                    final int selectLimit = ConvertService.getMaxProcesses(activity);
                    if (!(adapter.isSelected(id) || singleProcess) && adapter.getSelectedCount() >= selectLimit) {
                        MediaUtils.showToast(activity.getApplicationContext(), getString(R.string.select_files_limit_msg, selectLimit), false);
                        return;
                    }

                    if (adapter.toggleSelection(id, path)) {
                        view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
                    }
                    if (adapter.getSelectedCount() == 0) actionMode.finish();
                    else updateActionModeTitle(adapter.getSelectedCount());
                } else onFilesSelected(path);


            } catch (Exception ignored) {

            }
        }

        @Override
        public boolean onMoreClick(View view, int position) {
            // The browser row consumes the click with no action; during selection false is
            // returned and no options dialog opens.
            if (adapter.getItemViewType(position) == 2) return true;
            if (actionMode != null) return false;
            Cursor cursor = adapter.getItem(position);
            if (cursor == null) return true;
            try {
                long id = cursor.getLong(10);
                String path = cursor.getString(1);
                if (isAdded() && activity != null)
                    SongOptionsDialog.showSongOptions((BaseActivity) activity, path, id, 0);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
    };

    /**
     * A null result makes createCursorLoader fall back to MediaQueryHelper's default loader.
     */
    protected abstract Loader<Cursor> createQueryLoader(String query, int sort);

    /**
     * Return true when the paths are accepted; that arms closing the action mode on pause and
     * collapsing search on resume.
     */
    protected abstract boolean addSelectedFiles(String... files);

    private Loader<Cursor> createCursorLoader() {
        Loader<Cursor> loader = createQueryLoader(query, sortOrder);
        if (loader == null) loader = MediaQueryHelper.buildCursorLoader(activity, query, sortOrder);
        return loader;
    }

    /**
     * Returns null when the fragment has no activity. Otherwise it starts the support action mode
     * through BaseActivity and, on Lollipop and later, tints the status bar; resetStatusBarColor
     * reverts the tint.
     */
    private ActionMode startActionMode(ActionMode.Callback callback) {
        if (activity == null) return null;
        ActionMode actionMode = ((BaseActivity) activity).startSupportActionMode(callback);
        if (actionMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if (window != null)
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.actionModePrimaryDark));
        }
        return actionMode;
    }

    /**
     * Sends the system record-sound intent only if an activity resolves it; the recording comes
     * back in onActivityResult as request 100.
     */
    private void recordVoice() {
        if (activity == null) return;

        Intent intent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                MediaUtils.showToastResource(activity.getApplicationContext(), R.string.unable_start_voice_recoder, true);
            }
        }
    }


    /**
     * restartLoader discards the old loader so createCursorLoader runs again with the current
     * query and sortOrder.
     */
    private void reloadData() {
        if (activity == null) return;
        LoaderManager.getInstance(this).restartLoader(loaderId, null, loaderCallbacks);
        loadOnResume = false;
    }

    private void resetStatusBarColor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window != null)
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }


    private void pickAudio() {

        if (PermissionsRequestActivity.hasStoragePermissions(activity)) {
            // Without multi-select the browser gets 1, with single-process it gets -1, otherwise
            // the service's process limit, so a limit of 3 passes 3.
            final int maxNumber = multiSelectEnabled ? singleProcess ? -1 : ConvertService.getMaxProcesses(activity) : 1;
            Intent intent = BrowseMediaActivity.createIntent(activity, BrowseMediaActivity.MediaType.AUDIO, null, maxNumber);
            startActivityForResult(intent, 101);
        } else {
            // Without storage permission the request is made with two messages; a grant comes back
            // as request 102 and calls pickAudio again.
            PermissionsRequestActivity.requestStoragePermissions(this, new String[]{getString(R.string.permission_storage_need_pick_audio), getString(R.string.permission_storage_need_pick_audio_settings)}, 102);
        }
    }

    /**
     * Runs from onPrepareOptionsMenu, so the listeners are attached again on every menu
     * preparation. Without an action view the search item is hidden.
     */
    private void setupSearchView(final Menu menu) {
        searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView == null) {
            menu.findItem(R.id.action_search).setVisible(false);
            return;
        }

        searchView.setQueryHint(getString((this instanceof PlainSongsFragment) ? R.string.search_songs_edit_box_hint : R.string.search));
        if (activity != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null)
                searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Comparing trimmed text skips reloads when only spaces change; TextUtils.equals
                // also covers the initial null query.
                if (TextUtils.equals(query, newText.trim())) return true;
                query = newText.trim();
                reloadData();
                return true;

            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's own handling; filtering
                // happens on text change.
                return false;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While searching, swipe refresh is off and every item except search is hidden;
                // the query restarts empty.
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(false);
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setVisible(menu.getItem(i).getItemId() == R.id.action_search);
                }
                query = "";
                reloadData();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // invalidateOptionsMenu rebuilds the menu, reapplying the directories item's
                // visibility that the loop above overrode.
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(true);
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setVisible(true);
                }
                query = "";
                reloadData();
                activity.invalidateOptionsMenu();
                return true;
            }
        });
    }


    /**
     * Preselects the radios from sortOrder; a code outside 0 to 7 leaves both groups unchecked.
     */
    private void showSortDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.sort_dialog, null);
        final RadioGroup2 sortGroup = view.findViewById(R.id.rg_sort);
        final RadioGroup2 orderGroup = view.findViewById(R.id.rg_order);
        // Sort codes: 0/1 date, 2/3 name, 4/5 duration, 6/7 size; even is descending, odd ascending.
        switch (sortOrder) {

            case 2:
                sortGroup.check(R.id.sort_name);
                orderGroup.check(R.id.descending);
                break;
            case 3:
                sortGroup.check(R.id.sort_name);
                orderGroup.check(R.id.ascending);
                break;
            case 4:
                sortGroup.check(R.id.sort_duration);
                orderGroup.check(R.id.descending);
                break;
            case 5:
                sortGroup.check(R.id.sort_duration);
                orderGroup.check(R.id.ascending);
                break;
            case 6:
                sortGroup.check(R.id.sort_size);
                orderGroup.check(R.id.descending);
                break;
            case 7:
                sortGroup.check(R.id.sort_size);
                orderGroup.check(R.id.ascending);
                break;
            case 0:
                sortGroup.check(R.id.sort_date);
                orderGroup.check(R.id.descending);
                break;
            case 1:
                sortGroup.check(R.id.sort_date);
                orderGroup.check(R.id.ascending);
                break;

        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.sort_by)
                .setView(view)
                .create();
        view.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MediaUtils.dismissDialog(activity, dialog);
                // The checked radios map back to a code; name with ascending gives 3. With no sort
                // radio checked, the old code stays.
                int checkedSortId = sortGroup.getCheckedRadioButtonId();
                boolean descending = orderGroup.getCheckedRadioButtonId() == R.id.descending;
                int sort = sortOrder;
                switch (checkedSortId) {
                    case R.id.sort_name:
                        sort = descending ? 2 : 3;
                        break;
                    case R.id.sort_duration:
                        sort = descending ? 4 : 5;
                        break;
                    case R.id.sort_size:
                        sort = descending ? 6 : 7;
                        break;
                    case R.id.sort_date:
                        sort = descending ? 0 : 1;
                        break;
                }
                // Only a real change is stored and reloaded, so pressing OK without edits does not
                // reload.
                if (sort != sortOrder) {
                    sortOrder = sort;
                    AppPreferences.setSongsSortBy(sortOrder);
                    reloadData();
                }

            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MediaUtils.dismissDialog(activity, dialog);
            }
        });
        view.findViewById(R.id.btn_reset).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Reset only moves the radios to date descending (code 0); nothing is stored until
                // OK.
                orderGroup.check(R.id.descending);
                sortGroup.check(R.id.sort_date);
            }
        });

        // The dialog is shown only while the fragment is attached.
        if (isAdded()) dialog.show();

    }

    private void updateActionModeTitle(int totalSelect) {
        // The title is just the selection count, formatted for the default locale.
        actionMode.setTitle(String.format(Locale.getDefault(), "%d", totalSelect));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Browser results are taken whatever the result code, as long as the intent carries the
        // file list.
        if (requestCode == 101) {
            if (data == null) return;
            ArrayList<String> selectFiles = data.getStringArrayListExtra(BrowseMediaActivity.EXTRA_FILES);
            if (selectFiles == null) return;
            onFilesSelected(selectFiles.toArray(new String[0]));
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Uri uri = data.getData();
            // The recorder's URI is turned into a file path; an empty path is ignored.
            String filePath = FileUtils.getPathFromUri(activity, uri);

            if (!TextUtils.isEmpty(filePath)) {
                onFilesSelected(filePath);
            }
        }

        // Permission result from pickAudio: a grant retries the pick, a refusal shows a toast.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                pickAudio();
            } else {
                if (activity != null)
                    MediaUtils.showToast(activity.getApplicationContext(), getString(R.string.permission_storage_not_granted), true);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        setupSearchView(menu);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds the annotated views, so none of them may be used before this.
        View view = inflater.inflate(R.layout.fragment_media_template, null, false);
        ButterKnife.bind(this, view);

        RecyclerView.LayoutManager manager = new LinearLayoutManagerWithSmoothScroller(activity.getApplicationContext());

        if (activity != null) {
            mRecyclerView.setLayoutManager(manager);
        }

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                ((LinearLayoutManager) manager).getOrientation());

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gallery_audio_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));
        // The adapter starts without a cursor; rows come only through loaderCallbacks.
        adapter = new AudioGalleryAdapter(activity, null);
        adapter.setEmptyView(null);
        adapter.setListener(itemListener);

        RecyclerFastScroller fastScroller = view.findViewById(R.id.fastscroller);
        fastScroller.attachRecyclerView(mRecyclerView);

        // Swipe refresh is off while the fast-scroll handle is held, so dragging it cannot start a
        // refresh; returning false lets the scroller still handle the touch.
        fastScroller.setOnHandleTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    mSwipeRefresh.setRefreshing(false);
                    mSwipeRefresh.setEnabled(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mSwipeRefresh.setEnabled(true);
                }
                return false;
            }
        });
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // The stored sort wins, and the current code is the fallback.
        sortOrder = AppPreferences.getSongsSortBy(sortOrder);


        return view;
    }


    @Override
    public void scrollToTop() {
        // Scrolling only happens once data is loaded and the list is not empty.
        if (mRecyclerView != null && adapter != null && !adapter.isLoading() && adapter.getItemCount() > 0)
            mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The action mode is ended only after a hand-off the subclass accepted; otherwise the
        // selection survives a pause.
        if (finishActionModeOnPause) {
            if (actionMode != null) actionMode.finish();
            finishActionModeOnPause = false;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loads only until the first reloadData clears loadOnResume.
        if (loadOnResume) reloadData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Collapsing fires the collapse listener, which clears the query and reloads.
        if (collapseSearchOnResume && searchMenuItem != null) {
            searchMenuItem.collapseActionView();
            collapseSearchOnResume = false;
        }

        // The sort preference is shared through AppPreferences, so a change stored by another
        // instance of this fragment is picked up here.
        int storedSort = AppPreferences.getSongsSortBy(sortOrder);
        if (sortOrder != storedSort) {
            sortOrder = storedSort;
            reloadData();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 3) {
            showSortDialog();
            return true;
        } else if (item.getItemId() == 2) {
            pickAudio();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_menu, menu);
        // Item ids 3 (sort) and 2 (directories) are handled in onOptionsItemSelected.
        MenuItem sortMenuItem = menu.add(Menu.NONE, 3, 101, R.string.sort_by);
        sortMenuItem.setIcon(R.drawable.ic_sort_white);
        sortMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem directoriesMenuItem = menu.add(Menu.NONE, 2, 0, R.string.directories);
        directoriesMenuItem.setIcon(R.drawable.ic_common_folder);
        directoriesMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        directoriesMenuItem.setVisible(activity instanceof TabsActivity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null) {
            // When the host activity has the record button, the list gets extra bottom padding and
            // the button starts recordVoice.
            ImageButton imageButton = activity.findViewById(R.id.fab_record);
            if (imageButton != null) {
                int bottomPadding = getResources().getDimensionPixelOffset(R.dimen.media_list_padding_bottom_with_fab);
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), bottomPadding);
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        recordVoice();
                    }
                });
            }
        }
        Intent intent = activity.getIntent();
        // These extras set how selection behaves, so they are read before the list handlers can
        // use them.
        singleProcess = intent.getBooleanExtra(TabsActivity.ARG_FOR_SINGLE_PROCESS, false);
        multiSelectEnabled = intent.getBooleanExtra(TabsActivity.ARG_ENABLE_MULTI_SELECT, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen collapses search and ends the action mode, which also clears the
        // selection; the pending pause flag is no longer needed.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        if (actionMode != null) {
            actionMode.finish();
            finishActionModeOnPause = false;
        }
    }
}
