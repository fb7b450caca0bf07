/*
 * Assigns VideoGallery's four @BindView fields from its inflated layout when ButterKnife.bind is
 * called in onStorageReady. Each lookup throws if its view id is missing or has another type.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvoto.bestmp3audioeditor.R;

public class VideoGallery_ViewBinding implements Unbinder {
  /**
   * The field names passed in appear in the error message if a lookup fails.
   */
  public VideoGallery_ViewBinding(VideoGallery target, View source) {
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSpinnerLoading = Utils.findRequiredViewAsType(source, R.id.spinner_loading, "field 'mSpinnerLoading'", ProgressBar.class);
    target.mBucketsSpinner = Utils.findRequiredViewAsType(source, R.id.buckets, "field 'mBucketsSpinner'", AppCompatSpinner.class);
    target.mNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mNext'", FrameLayout.class);
  }

  /**
   * Clears no fields, so the activity keeps its view references.
   */
  @Override
  public void unbind() {
  }
}
