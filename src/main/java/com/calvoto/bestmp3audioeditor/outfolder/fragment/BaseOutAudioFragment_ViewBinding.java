/*
 * Fills a BaseOutAudioFragment's view fields from an inflated layout. The constructor looks up the
 * swipe-refresh layout, the recycler view, the loading spinner and the empty-state layout by id,
 * then stores each view in the matching field of the target.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class BaseOutAudioFragment_ViewBinding implements Unbinder {
  public BaseOutAudioFragment_ViewBinding(BaseOutAudioFragment target, View source) {
    // Butter Knife's findRequiredViewAsType throws if the id is missing from source or the view
    // has another type, so the layout must hold all four views. The quoted field name is used only
    // in that error message.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    target.mLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_loading, "field 'mLoadingSpinner'", ProgressBar.class);
    target.mNoTasks = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'mNoTasks'", LinearLayout.class);
  }

  @Override
  public void unbind() {
  }
}
