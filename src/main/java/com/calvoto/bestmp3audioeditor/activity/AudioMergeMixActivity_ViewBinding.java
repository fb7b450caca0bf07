package com.calvoto.bestmp3audioeditor.activity;

import android.view.View;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import binding.ViewBindingUtils;

public class AudioMergeMixActivity_ViewBinding implements Unbinder {
  /**
   * Binds the list view; the label names the field if the lookup fails.
   */
  public AudioMergeMixActivity_ViewBinding(AudioMergeMixActivity target, View source) {
    target.mDList = ViewBindingUtils.findViewAsType(source, R.id.d_list, "field 'mDList'", DynamicListView.class);
  }
}
