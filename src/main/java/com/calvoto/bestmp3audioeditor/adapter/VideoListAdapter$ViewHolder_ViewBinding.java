/*
 * Fills the five view fields of a video cell holder by resource id. Four lookups are type-checked,
 * and the active marker is fetched as a plain View. unbind is empty.
 */
package com.calvoto.bestmp3audioeditor.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.widget.CheckableFrameLayout;

public class VideoListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public VideoListAdapter$ViewHolder_ViewBinding(VideoListAdapter.ViewHolder target, View source)
  {
    target.mThumb = Utils.findRequiredViewAsType(source, R.id.video_thumb, "field 'mThumb'", AppCompatImageView.class);
    target.mVidDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'mVidDuration'", AppCompatTextView.class);
    target.mVidResolution = Utils.findRequiredViewAsType(source, R.id.video_resolution, "field 'mVidResolution'", AppCompatTextView.class);
    target.mCheck = Utils.findRequiredViewAsType(source, R.id.check, "field 'mCheck'", CheckableFrameLayout.class);
    // No cast is needed because the holder only changes this view's visibility.
    target.mActive = Utils.findRequiredView(source, R.id.active, "field 'mActive'");
  }

  @Override
  public void unbind() {
  }
}
