/*
 * Finds each of the holder's seven views in an inflated row by id and assigns it to the matching
 * field, with the expected class given for each. Utils.findRequiredViewAsType reports a missing or
 * wrongly typed view using the quoted field description.
 */
package com.calvoto.bestmp3audioeditor.outfolder.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class OutAudioAdapter$ViewHolder_ViewBinding implements Unbinder {

    /**
     * The source must be a row holding all seven ids, as out_audio_item is expected to.
     */
    public OutAudioAdapter$ViewHolder_ViewBinding(OutAudioAdapter.ViewHolder target, View source) {
        target.mSelected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'mSelected'", FrameLayout.class);
        target.mIVSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'mIVSelected'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
        target.mTxtDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mTxtDate'", TextView.class);
        target.mMore = Utils.findRequiredViewAsType(source, R.id.more, "field 'mMore'", FrameLayout.class);
        target.albumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumArt'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
