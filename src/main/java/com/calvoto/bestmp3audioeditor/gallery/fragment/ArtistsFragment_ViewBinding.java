/*
 * Connects the three view fields of ArtistsFragment to the views of the inflated layout by id,
 * using ButterKnife's required lookup, which fails if a view is missing or has another type.
 * unbind clears the fields again.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class ArtistsFragment_ViewBinding implements Unbinder {
  private ArtistsFragment target;

  public ArtistsFragment_ViewBinding(ArtistsFragment target, View source) {
    this.target = target;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSpinnerLoading = Utils.findRequiredViewAsType(source, R.id.spinner_loading, "field 'mSpinnerLoading'", ProgressBar.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mRecyclerView = null;
    target.mSpinnerLoading = null;
    target.mSwipeRefresh = null;
    target = null;
  }
}
