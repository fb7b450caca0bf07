/*
 * Connects one audio list row's child views to the view fields of AudioGalleryAdapter.ViewHolder,
 * and clears those fields again on unbind. The constructor looks up each view once by id, and
 * unbind nulls the same set of fields.
 */
package com.calvoto.bestmp3audioeditor.gallery.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class AudioGalleryAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled. It is nulled by unbind, which is how a second unbind call is
   * detected.
   */
  private AudioGalleryAdapter.ViewHolder target;

  public AudioGalleryAdapter$ViewHolder_ViewBinding(AudioGalleryAdapter.ViewHolder holder,
      View source) {
    this.target = holder;
    // findOptionalViewAsType leaves the field null instead of failing when the id is absent from
    // the row, and casts to the given class.
    holder.mAlbumArt = Utils.findOptionalViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
    holder.mPlaceholder = Utils.findOptionalViewAsType(source, R.id.placeholder, "field 'mPlaceholder'", FrameLayout.class);
    holder.mTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    holder.mArtist = Utils.findOptionalViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
    holder.mDuration = Utils.findOptionalViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
    holder.mDisplayName = Utils.findOptionalViewAsType(source, R.id.display_name, "field 'mDisplayName'", TextView.class);
    holder.mMore = Utils.findOptionalViewAsType(source, R.id.more, "field 'mMore'", FrameLayout.class);
    // These two fields are plain Views, so findViewById is used without a cast.
    holder.mInfo = source.findViewById(R.id.info);
    holder.mSelected = source.findViewById(R.id.selected);
  }

  @Override
  public void unbind() {
    AudioGalleryAdapter.ViewHolder target = this.target;
    // Unbinding twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mAlbumArt = null;
    target.mPlaceholder = null;
    target.mTitle = null;
    target.mArtist = null;
    target.mDuration = null;
    target.mDisplayName = null;
    target.mMore = null;
    target.mInfo = null;
    target.mSelected = null;
  }
}
