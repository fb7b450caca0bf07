package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import binding.ViewBindingUtils;

public class ArtistsFragment_ViewBinding implements Unbinder {
  public ArtistsFragment_ViewBinding(ArtistsFragment target, View source) {
    target.mRecyclerView = ViewBindingUtils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSpinnerLoading = ViewBindingUtils.findRequiredViewAsType(source, R.id.spinner_loading, "field 'mSpinnerLoading'", ProgressBar.class);
    target.mSwipeRefresh = ViewBindingUtils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }
}
