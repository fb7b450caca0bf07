/*
 * Fills the ten view fields of a process row holder by resource id. Each lookup fails with an
 * error naming the field if the view is missing or has another type. unbind is empty, so the
 * fields keep their views.
 */
package com.calvoto.bestmp3audioeditor.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

/**
 * ButterKnife.bind in the holder finds this class by its name, so renaming the holder or its
 * fields means changing this class too.
 */
public class ProcessesAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ProcessesAdapter$ViewHolder_ViewBinding(ProcessesAdapter.ViewHolder target, View source)
  {
    target.mFileType = Utils.findRequiredViewAsType(source, R.id.file_type, "field 'mFileType'", AppCompatTextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.process_title, "field 'mTitle'", AppCompatTextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.process_subtitle, "field 'mSubTitle'", AppCompatTextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.process_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mCanceledFailedContent = Utils.findRequiredViewAsType(source, R.id.canceled_failed_content, "field 'mCanceledFailedContent'", FrameLayout.class);
    target.mTxtProcessCanceledFailed = Utils.findRequiredViewAsType(source, R.id.txt_process_canceled_failed, "field 'mTxtProcessCanceledFailed'", AppCompatTextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", FrameLayout.class);
    target.mMore = Utils.findRequiredViewAsType(source, R.id.more, "field 'mMore'", FrameLayout.class);
    target.mShare = Utils.findRequiredViewAsType(source, R.id.share, "field 'mShare'", FrameLayout.class);
    target.mOpen = Utils.findRequiredViewAsType(source, R.id.open, "field 'mOpen'", FrameLayout.class);
  }

  /**
   * Does not clear the holder's fields. Rows are never explicitly unbound in the adapter.
   */
  @Override
  public void unbind() {
  }
}
