package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import lPt8.do__2;

public class BaseOutAudioFragment_ViewBinding implements Unbinder {
  /**
   * Each lookup gets the view id, a label naming the target field and the expected view class. The
   * target's fields must be visible within this package for these assignments to compile.
   */
  public BaseOutAudioFragment_ViewBinding(BaseOutAudioFragment target, View source) {
    target.mSwipeRefresh = do__2.ผ(source, R.id.refresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecycler = do__2.ผ(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    target.mLoadingSpinner = do__2.ผ(source, R.id.spinner_loading, "field 'mLoadingSpinner'", ProgressBar.class);
    target.mNoTasks = do__2.ผ(source, R.id.no_data, "field 'mNoTasks'", LinearLayout.class);
  }
}
