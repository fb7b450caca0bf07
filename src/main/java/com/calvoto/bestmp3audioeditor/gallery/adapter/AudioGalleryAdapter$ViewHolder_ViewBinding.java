package com.calvoto.bestmp3audioeditor.gallery.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import ui.ViewBindingUtils;

/**
 * Fills the track-row holder's fields by looking up each id under source. mInfo and mSelected are
 * fetched as plain View, without a target type.
 */
public class AudioGalleryAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AudioGalleryAdapter$ViewHolder_ViewBinding(AudioGalleryAdapter.ViewHolder holder,
      View source) {
    holder.mAlbumArt = ViewBindingUtils.findViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
    holder.mPlaceholder = ViewBindingUtils.findViewAsType(source, R.id.placeholder, "field 'mPlaceholder'", FrameLayout.class);
    holder.mTitle = ViewBindingUtils.findViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    holder.mArtist = ViewBindingUtils.findViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
    holder.mDuration = ViewBindingUtils.findViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    holder.mDisplayName = ViewBindingUtils.findViewAsType(source, R.id.display_name, "field 'mDisplayName'", TextView.class);
    holder.mMore = ViewBindingUtils.findViewAsType(source, R.id.more, "field 'mMore'", FrameLayout.class);
    holder.mInfo = ViewBindingUtils.findView(source, R.id.info, "field 'mInfo'");
    holder.mSelected = ViewBindingUtils.findView(source, R.id.selected, "field 'mSelected'");
  }
}
