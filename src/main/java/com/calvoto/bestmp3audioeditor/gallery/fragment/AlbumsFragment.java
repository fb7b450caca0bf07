/*
 * Shows the device's albums in a two-column grid, filled from a cursor loader that queries the
 * media store's album table, with a search box that narrows the list and pull-to-refresh. Every
 * reload goes through startLoader, which restarts the loader; the callbacks then build the query
 * from searchQuery and hand the resulting cursor to the adapter together with that query. Tapping
 * an album opens a gallery screen for it, reusing the target settings carried by the hosting
 * activity's intent. The search item is looked up again each time the menu is prepared, and
 * collapsing or expanding it clears the query and reloads. A collapse requested by a tap is
 * deferred until onResume.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.gallery.activity.GalleryActivity;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;
import com.calvoto.bestmp3audioeditor.gallery.adapter.AlbumAdapter;
import com.calvoto.bestmp3audioeditor.widget.recyclerfastscroll.RecyclerFastScroller;

import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import app.media.GridSpacingItemDecoration;
import androidx.core.content.ContextCompat;
import mediastore.MediaQueryHelper;
import callback.ScrollableFragment;

import java.util.ArrayList;

public class AlbumsFragment extends RequestIdFragment implements ScrollableFragment {
    private static final Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    /**
     * The column order matters: the click handler reads the album id from column 0 and the album
     * name from column 1.
     */
    private static final String[] albumProjection = {"_id", "album", "album_art", "artist", "numsongs"};

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.spinner_loading)
    ProgressBar mSpinnerLoading;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefresh;
    private MenuItem searchMenuItem;
    private String searchQuery;
    AlbumAdapter adapter;
    /**
     * Set after an album is tapped and cleared only in onResume once the search item exists, so a
     * collapse that cannot happen yet is retried on a later resume.
     */
    private boolean pendingCollapse = false;
    /**
     * Starts true so the first onStart call loads; startLoader clears it.
     */
    private boolean reloadOnResume = true;
    /**
     * Every restart of the loader passes through these callbacks, which hand the new cursor to the
     * adapter and switch the loading indicators off.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The full-screen spinner appears only when there is nothing on screen yet; during a
            // reload with items already shown, only the adapter's loading flag changes.
            if (AlbumsFragment.this.adapter == null || AlbumsFragment.this.adapter.getItemCount() == 0) {
                AlbumsFragment.this.mSpinnerLoading.setVisibility(View.VISIBLE);
            }
            AlbumsFragment.this.adapter.setLoading(true);
            return AlbumsFragment.this.createAlbumLoader(AlbumsFragment.this.searchQuery);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // INVISIBLE, so the spinner keeps its layout space.
            AlbumsFragment.this.mSpinnerLoading.setVisibility(View.INVISIBLE);
            AlbumsFragment.this.mRecyclerView.setVisibility(View.VISIBLE);
            // The adapter receives the query that produced this cursor along with the cursor
            // itself.
            AlbumsFragment.this.adapter.swapCursor(cursor, AlbumsFragment.this.searchQuery);
            AlbumsFragment.this.adapter.setLoading(false);
            AlbumsFragment.this.mSwipeRefresh.setRefreshing(false);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Detaches the adapter from the old cursor when the loader drops it, so the adapter no
            // longer reads from a cursor the loader may close.
            AlbumsFragment.this.adapter.swapCursor(null, AlbumsFragment.this.searchQuery);
        }
    };
    private AlbumAdapter.OnItemClickListener itemClickListener = new AlbumAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Positions below zero or past the end are ignored, as are taps made while no activity
            // is attached.
            if (position >= 0) {
                if (position < AlbumsFragment.this.adapter.getItemCount()) {
                    Cursor cursor = AlbumsFragment.this.adapter.getItem(position);
                    if (cursor != null && AlbumsFragment.this.activity != null) {
                        Intent intent = AlbumsFragment.this.activity.getIntent();
                        long albumId = cursor.getLong(0);
                        String albumName = cursor.getString(1);
                        // An empty name or the media store's placeholder for unknown values is
                        // replaced by the app's own "unknown album" label before it is shown as a
                        // title.
                        if (TextUtils.isEmpty(albumName) || MediaStore.UNKNOWN_STRING.equalsIgnoreCase(albumName)) {
                            albumName = AlbumsFragment.this.activity.getString(R.string.unknown_album);
                        }
                        // The target class, target extras, single-process flag and multi-select
                        // flag are all copied from the hosting activity's intent and passed on
                        // with this album's id and name.
                        AlbumsFragment.this.startActivity(GalleryActivity.createIntent(AlbumsFragment.this.activity, (Class) intent.getSerializableExtra(TabsActivity.ARG_TARGET_CLASS), intent.getBundleExtra(TabsActivity.ARG_TARGET_EXTRA), 1, albumId, albumName, intent.getBooleanExtra(TabsActivity.ARG_FOR_SINGLE_PROCESS, false), intent.getBooleanExtra(TabsActivity.ARG_ENABLE_MULTI_SELECT, false)));
                        // The search view is collapsed later, in onResume, once this flag is seen.
                        AlbumsFragment.this.pendingCollapse = true;
                    }
                }
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            return false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Loads on the first start, and on later starts only if an earlier startLoader call found
        // no activity and left the flag set.
        if (this.reloadOnResume) {
            startLoader();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag stays set while searchMenuItem is still null, so the collapse waits until the
        // menu has been prepared.
        if (this.pendingCollapse) {
            if (this.searchMenuItem != null) {
                this.searchMenuItem.collapseActionView();
                this.pendingCollapse = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Collapsing here runs the collapse listener set in setupSearch, which clears the query
        // and restarts the loader.
        if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.gallery_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs every time the menu is prepared, so searchMenuItem and both listeners are always
        // bound to the current menu instance.
        setupSearch(menu);
    }

    private void setupSearch(final Menu menu) {
        this.searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) this.searchMenuItem.getActionView();
        // Without an action view there is no search box to configure, so the item is hidden and no
        // listeners are attached.
        if (searchView == null) {
            menu.findItem(R.id.action_search).setVisible(false);
            return;
        }
        searchView.setQueryHint(getString(R.string.search_albums_edit_box_hint));
        if (this.activity != null) {
            SearchManager searchManager = (SearchManager) this.activity.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(this.activity.getComponentName()));
            }
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The text is compared after trimming, so typing "rock " right after "rock" does
                // not trigger a reload.
                if (!TextUtils.equals(AlbumsFragment.this.searchQuery, newText.trim())) {
                    AlbumsFragment.this.searchQuery = newText.trim();
                    AlbumsFragment.this.startLoader();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view itself; results
                // already update as the user types.
                return false;
            }
        });
        this.searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                AlbumsFragment.this.mSwipeRefresh.setRefreshing(false);
                AlbumsFragment.this.mSwipeRefresh.setEnabled(true);
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setVisible(true);
                }
                AlbumsFragment.this.searchQuery = "";
                AlbumsFragment.this.startLoader();
                AlbumsFragment.this.activity.invalidateOptionsMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Pull-to-refresh is off while searching, and all other menu items are hidden.
                AlbumsFragment.this.mSwipeRefresh.setRefreshing(false);
                AlbumsFragment.this.mSwipeRefresh.setEnabled(false);
                // Only the search item stays visible while searching
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    item.setVisible(item.getItemId() == R.id.action_search);
                }
                // Expanding starts from an empty query, so the whole list is reloaded even if an
                // earlier query was still stored.
                AlbumsFragment.this.searchQuery = "";
                AlbumsFragment.this.startLoader();
                return true;
            }
        });
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated without a parent and is attached later by the fragment machinery;
        // ButterKnife must bind before any annotated field is used.
        View view = layoutInflater.inflate(R.layout.fragment_media_template, null, false);
        ButterKnife.bind(this, view);
        ((TextView) view.findViewById(R.id.no_data)).setText(R.string.no_albums);
        this.mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this.activity, R.color.colorAccent));
        setupRecyclerView();
        this.adapter = new AlbumAdapter(this.activity, null);
        this.adapter.setOnItemClickListener(this.itemClickListener);
        // The adapter is given the no-data label, which already carries the "no albums" text set
        // above.
        this.adapter.setEmptyView(view.findViewById(R.id.no_data));
        this.mRecyclerView.setAdapter(this.adapter);
        RecyclerFastScroller recyclerFastScroller = (RecyclerFastScroller) view.findViewById(R.id.fastscroller);
        recyclerFastScroller.attachRecyclerView(this.mRecyclerView);
        recyclerFastScroller.setOnHandleTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Disable pull-to-refresh while the fast-scroll handle is dragged
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN || motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // ACTION_UP re-enables refresh.
                    AlbumsFragment.this.mSwipeRefresh.setRefreshing(false);
                    AlbumsFragment.this.mSwipeRefresh.setEnabled(false);
                } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    AlbumsFragment.this.mSwipeRefresh.setEnabled(true);
                }
                // Returning false leaves the event unconsumed, so the fast scroller still handles
                // the drag itself.
                return false;
            }
        });
        this.mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads with the current searchQuery; onLoadFinished stops the refresh
                // animation.
                AlbumsFragment.this.startLoader();
            }
        });
        return view;
    }

    @Override
    public void scrollToTop() {
        // No scrolling while loading or when there are no items.
        if (this.mRecyclerView != null && this.adapter != null && !this.adapter.isLoading() && this.adapter.getItemCount() > 0) {
            this.mRecyclerView.smoothScrollToPosition(0);
        }
    }

    private void setupRecyclerView() {
        // The same spacing value and column count of 2 are given to both the layout manager and
        // the spacing decoration, so the gaps match the grid.
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.grid_space);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        this.mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(this.activity, 2, dimensionPixelOffset, false));
    }

    private void startLoader() {
        // Without an activity nothing loads and reloadOnResume stays true, so the next onStart call
        // tries again.
        if (this.activity != null) {
            // restartLoader discards any running load, so a change of query always reloads with
            // the latest searchQuery.
            LoaderManager.getInstance(this).restartLoader(this.loaderId, null, this.loaderCallbacks);
            this.reloadOnResume = false;
        }
    }

    // Every word of the query must match album or artist
    private Loader<Cursor> createAlbumLoader(String query) {
        // For example, if splitQuery returns "abba" and "gold", the selection becomes two
        // "album||artist LIKE ? ESCAPE '\'" clauses joined by AND, with the arguments "%abba%" and
        // "%gold%". Because album and artist are joined with no separator, one word can span the
        // end of the album and the start of the artist.
        ArrayList<String> args = new ArrayList<>();
        String[] words = MediaQueryHelper.splitQuery(query);
        String selection = "";
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                selection = selection + " AND ";
            }
            // Backslash is declared as the LIKE escape character for the placeholder arguments.
            selection = selection + "album||artist LIKE ? ESCAPE '\\'";
            StringBuilder sb = new StringBuilder();
            sb.append("%");
            sb.append(words[i]);
            sb.append("%");
            args.add(sb.toString());
        }
        // With no words there is neither a selection nor arguments, so every album is returned.
        if (selection.isEmpty()) {
            selection = null;
        }
        String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[0]);
        // Rows are ordered by descending _id.
        return new CursorLoader(this.activity, albumUri, albumProjection, selection, selectionArgs, "_id desc");
    }
}
