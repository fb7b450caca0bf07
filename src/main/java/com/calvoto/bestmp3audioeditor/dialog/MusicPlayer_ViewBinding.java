/*
 * Assigns each view field of MusicPlayer from the inflated layout by resource id.
 * ButterKnife.bind, called in MusicPlayer.onCreateView, finds this class by name and runs its
 * constructor with the fragment and its root view. Because the fields are assigned directly, they
 * are package-private and this class sits in the same package.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class MusicPlayer_ViewBinding implements Unbinder {

    /**
     * Each lookup is required: findRequiredViewAsType throws if the id is missing from source or
     * the view is not of the given class, and the field description in quotes goes into that error
     * message. All 13 fields are set here before onCreateView goes on to use them.
     */
    public MusicPlayer_ViewBinding(final MusicPlayer target, View source) {
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'",
                SeekBar.class);
        target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'",
                ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'",
                AppCompatTextView.class);
        target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'",
                AppCompatTextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'",
                AppCompatTextView.class);
        target.mPlayTime = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'mPlayTime'",
                AppCompatTextView.class);
        target.mBtnPlayPause = Utils.findRequiredViewAsType(source, R.id.btn_play_pause,
                "field 'mBtnPlayPause'",
                FrameLayout.class);
        target.mFastForward = Utils.findRequiredViewAsType(source, R.id.fast_fwd, "field 'mFastForward'",
                FrameLayout.class);
        target.mFastRewind = Utils.findRequiredViewAsType(source, R.id.fast_rewind, "field 'mFastRewind'",
                FrameLayout.class);
        target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'",
                AppCompatImageView.class);
        target.mSeekContainer = Utils.findRequiredViewAsType(source, R.id.seek_container,
                "field 'mSeekContainer'",
                FrameLayout.class);
        target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'",
                FrameLayout.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'",
                RelativeLayout.class);
    }

    @Override
    public void unbind() {
    }
}
