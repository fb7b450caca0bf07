/*
 * Shows the device's MediaStore artists in a two-column grid, filtered by a search box in the
 * options menu, and opens a gallery screen for the tapped artist. Every reload goes through
 * reloadArtists, which restarts this instance's loader. The loader callbacks then build a query
 * from mQuery, toggle the spinner and hand the cursor to the adapter. The search item's expand and
 * collapse listeners clear mQuery and reload. The list also reloads on swipe-to-refresh and on the
 * first onStart. Tapping an artist sets a flag that makes onResume collapse the search.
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
import com.calvoto.bestmp3audioeditor.gallery.adapter.ArtistAdapter;
import com.calvoto.bestmp3audioeditor.widget.recyclerfastscroll.RecyclerFastScroller;

import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

import androidx.core.content.ContextCompat;
import mediastore.MediaQueryHelper;
import app.media.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ArtistsFragment extends RequestIdFragment
        implements callback.ScrollableFragment {

    private static final Uri ARTIST_CONTENT_URI = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
    /**
     * Columns are read by position: the click handler takes the id from index 0 and the name from
     * index 1, so keep this order.
     */
    private static final String[] PROJECTION = new String[]{/* 0 */ "_id",
            /* 1 */ "artist",
            /* 2 */ "number_of_albums"
    };

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.spinner_loading)
    ProgressBar mSpinnerLoading;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * True until the first successful reload, so onStart triggers a load only the first time.
     */
    private boolean mNeedsLoad = true;

    private ArtistAdapter mAdapter;

    /**
     * Set after opening an artist, so that the search is collapsed in onResume on the way back.
     */
    private boolean mCollapseSearchOnResume;
    /**
     * Current trimmed search text; null before any search and empty after the search view expands
     * or collapses.
     */
    private String mQuery;
    // Menu item holding the SearchView used for filtering.
    private MenuItem mSearchMenuItem;

    /**
     * Builds one LIKE clause per term from MediaQueryHelper.splitQuery and joins them with AND, so
     * every term must appear in the artist name. For the terms "foo" and "bar", the selection is
     * two artist LIKE ? clauses with the args "%foo%" and "%bar%". With no terms, both the
     * selection and the args are null, so all artists load, highest _id first.
     */
    private Loader<Cursor> buildCursorLoader(String query) {
        String selection = "";
        List<String> args = new ArrayList<>();
        String[] queries = MediaQueryHelper.splitQuery(query);
        for (int i = 0; i < queries.length; i++) {
            if (i > 0) selection += " AND ";
            selection += "artist LIKE ? ESCAPE '\\'";
            args.add("%" + queries[i] + "%");
        }

        return new CursorLoader(activity,
                ARTIST_CONTENT_URI,
                PROJECTION,
                selection.isEmpty() ? null : selection,
                args.isEmpty() ? null : args.toArray(new String[0]),
                "_id desc");
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The spinner shows only while the grid is empty, so a reload over existing results
            // keeps them visible. The adapter is still flagged as loading, which makes scrollToTop
            // do nothing until the load finishes.
            if (mAdapter == null || mAdapter.getItemCount() == 0)
                mSpinnerLoading.setVisibility(View.VISIBLE);
            mAdapter.setLoading(true);
            return buildCursorLoader(mQuery);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The swipe indicator is cleared here because onRefresh only restarts the loader.
            mSpinnerLoading.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mAdapter.swapCursor(data, mQuery);
            mAdapter.setLoading(false);
            // Stop the refreshing indicator
            mSwipeRefresh.setRefreshing(false);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's hold on the cursor that the loader is about to close.
            mAdapter.swapCursor(null, mQuery);
        }

    };

    private final ArtistAdapter.ItemClickListener mItemClickListener = new ArtistAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Nothing happens if the adapter has no row at this position or the fragment is
            // detached.
            Cursor cursor = mAdapter.getItem(position);

            if (cursor == null || activity == null) return;

            Intent intent = activity.getIntent();

            long id = cursor.getLong(0);
            String artist = cursor.getString(1);
            // Empty names and the MediaStore placeholder "<unknown>", in any letter case, are
            // shown as the localized unknown-artist text.
            if (TextUtils.isEmpty(artist) || "<unknown>".equalsIgnoreCase(artist)) {
                artist = activity.getString(R.string.unknown_artist);
            }
            // The new intent carries the artist id and display name. It also forwards the target
            // class, the target extras and both flags from the intent that started this activity,
            // so the next screen keeps the same selection settings.
            intent = GalleryActivity.createIntent(activity,
                    (Class) intent.getSerializableExtra(TabsActivity.ARG_TARGET_CLASS),
                    intent.getBundleExtra(TabsActivity.ARG_TARGET_EXTRA),
                    2, id, artist,
                    intent.getBooleanExtra(TabsActivity.ARG_FOR_SINGLE_PROCESS, false),
                    intent.getBooleanExtra(TabsActivity.ARG_ENABLE_MULTI_SELECT, false));
            startActivity(intent);

            // Collapse the search view when coming back
            mCollapseSearchOnResume = true;
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            return false;
        }

    };

    private void reloadArtists() {
        if (activity == null) return;
        // restartLoader drops any current load for this id and calls onCreateLoader again, so the
        // latest mQuery is used. The whole reload is skipped while detached, which leaves
        // mNeedsLoad unchanged.
        LoaderManager.getInstance(this).restartLoader(loaderId, null, mLoaderCallbacks);
        mNeedsLoad = false;
    }

    private void setupRecyclerView() {
        final int space = getResources().getDimensionPixelOffset(R.dimen.grid_space);

        // The same column count feeds both the layout manager and the spacing decoration, so
        // changing it here keeps the two in step.
        int columns = 2;

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(activity, columns, space, false));
    }

    private void setupSearchView(final Menu menu) {
        mSearchMenuItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        // Without an action view there is no search, so the item is hidden.
        if (searchView == null) {
            menu.findItem(R.id.action_search).setVisible(false);
            return;
        }

        searchView.setQueryHint(this.getString(R.string.search_artists_edit_box_hint));

        // Apply the SearchableInfo from the global search
        if (activity != null) {
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            }
        }

        // Listener that fires when the query text changes in the search view
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // The text is trimmed before comparing, so adding or removing spaces at the edges
                // does not restart the loader.
                if (TextUtils.equals(mQuery, newText.trim()))
                    return true;
                mQuery = newText.trim();
                reloadArtists();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens as the text changes.
                return false;
            }

        });

        // Listener for whether the search view is expanded/collapsed
        mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            // Called when the search view is expanded
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While searching, pull-to-refresh is off and the other items are hidden. The list
                // is reloaded with an empty query, so it starts unfiltered.
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(false);
                // Hide all other MenuItems
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem mi = menu.getItem(i);
                    boolean isOn = (mi.getItemId() == R.id.action_search);
                    menu.getItem(i).setVisible(isOn);
                }
                mQuery = "";
                reloadArtists();
                return true;
            }

            // Called when the search view is collapsed
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mSwipeRefresh.setRefreshing(false);
                mSwipeRefresh.setEnabled(true);
                // Bring back all other MenuItems
                for (int i = 0; i < menu.size(); i++)
                    menu.getItem(i).setVisible(true);
                mQuery = "";
                reloadArtists();
                // Rebuilding the menu runs onPrepareOptionsMenu, which sets the search view up
                // again.
                activity.invalidateOptionsMenu();
                return true;
            }

        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setupSearchView(menu);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_template, null, false);

        // Fills the three bound fields through ArtistsFragment_ViewBinding. They are used right
        // below, so this call must come first.
        ButterKnife.bind(this, view);
        ((TextView) view.findViewById(R.id.no_data)).setText(R.string.no_artists);

        // Swipe-to-refresh widget
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorAccent));

        // Recycler view & Adapter
        setupRecyclerView();
        // The adapter starts without a cursor; its rows arrive from onLoadFinished.
        mAdapter = new ArtistAdapter(activity, null);
        mAdapter.setItemClickListener(mItemClickListener);
        mAdapter.setEmptyView(view.findViewById(R.id.no_data));
        mRecyclerView.setAdapter(mAdapter);

        RecyclerFastScroller fastScroller = (RecyclerFastScroller) view.findViewById(R.id.fastscroller);
        fastScroller.attachRecyclerView(mRecyclerView);

        // Disable swipe-to-refresh when touching the scrollbar
        fastScroller.setOnHandleTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging the scroller handle could also pull the refresh layout, so refresh is
                // turned off on down and move and back on at up. Returning false lets the scroller
                // still handle the touch.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
                        event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    mSwipeRefresh.setRefreshing(false);
                    mSwipeRefresh.setEnabled(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mSwipeRefresh.setEnabled(true);
                }
                return false;
            }
        });

        // Set listener
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadArtists();
            }
        });

        return view;
    }

    @Override
    public void scrollToTop() {
        // Ignored until the view exists, while a load is running, or when the grid is empty.
        if (mRecyclerView != null && mAdapter != null
                && !mAdapter.isLoading() && mAdapter.getItemCount() > 0)
            mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mNeedsLoad)
            reloadArtists();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCollapseSearchOnResume && mSearchMenuItem != null) {
            // Collapsing fires onMenuItemActionCollapse, which clears the query and reloads the
            // full list.
            mSearchMenuItem.collapseActionView();
            mCollapseSearchOnResume = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_menu, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Collapsing here also goes through onMenuItemActionCollapse, so leaving the screen resets the
     * search text and reloads.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Collapse the SearchView if it is still expanded
        if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded())
            mSearchMenuItem.collapseActionView();
    }

}
