/*
 * Attaches an AlbumsFragment's recycler view, loading spinner and refresh layout by looking each
 * one up by id in the given root view, and detaches them in unbind. The constructor fills the
 * three fields, and unbind clears them and forgets the target, so bindings last until the first
 * unbind.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class AlbumsFragment_ViewBinding implements Unbinder {
    private AlbumsFragment target;

    /**
     * Each required lookup reports the field's name and fails straight away on a missing view or a
     * view of the wrong type.
     */
    public AlbumsFragment_ViewBinding(AlbumsFragment albumsFragment, View view) {
        this.target = albumsFragment;
        albumsFragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        albumsFragment.mSpinnerLoading = Utils.findRequiredViewAsType(view, R.id.spinner_loading, "field 'mSpinnerLoading'", ProgressBar.class);
        albumsFragment.mSwipeRefresh = Utils.findRequiredViewAsType(view, R.id.refresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        // Because target is nulled last, a second call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mRecyclerView = null;
        target.mSpinnerLoading = null;
        target.mSwipeRefresh = null;
        target = null;
    }
}
