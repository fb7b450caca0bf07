package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import binding.ViewBindingUtils;

public class AlbumsFragment_ViewBinding implements Unbinder {
    public AlbumsFragment_ViewBinding(AlbumsFragment albumsFragment, View view) {
        albumsFragment.mRecyclerView = ViewBindingUtils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        albumsFragment.mSpinnerLoading = ViewBindingUtils.findRequiredViewAsType(view, R.id.spinner_loading, "field 'mSpinnerLoading'", ProgressBar.class);
        albumsFragment.mSwipeRefresh = ViewBindingUtils.findRequiredViewAsType(view, R.id.refresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }
}
