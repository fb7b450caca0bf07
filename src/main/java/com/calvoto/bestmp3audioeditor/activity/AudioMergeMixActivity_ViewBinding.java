/*
 * ButterKnife binder that sets mDList to the DynamicListView with id d_list, or null if the layout
 * lacks it. unbind does nothing.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.view.View;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import butterknife.internal.Utils;

public class AudioMergeMixActivity_ViewBinding implements Unbinder {
  public AudioMergeMixActivity_ViewBinding(AudioMergeMixActivity target, View source) {
    target.mDList = Utils.findOptionalViewAsType(source, R.id.d_list, "field 'mDList'", DynamicListView.class);
  }

  @Override
  public void unbind() {
  }
}
