/*
 * Fills VideoToAudio's view fields from its inflated layout through ButterKnife's Utils. The
 * fields are the cutting surface, the video art image and four spinners. All the work happens in
 * the constructor, and each lookup fails loudly if its id is missing or its view type differs.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.cutvideoview.CutVideoView;

public class VideoToAudio_ViewBinding implements Unbinder {
  /**
   * The lookups run in order, and the first failure stops construction, leaving later fields
   * unset.
   */
  public VideoToAudio_ViewBinding(VideoToAudio target, View source) {
    target.mCutVideoView = Utils.findRequiredViewAsType(source, R.id.layout_surface_view, "field 'mCutVideoView'", CutVideoView.class);
    target.mVideoArt = Utils.findRequiredViewAsType(source, R.id.video_icon, "field 'mVideoArt'", ImageView.class);
    // The four spinners are bound to the format, bitrate, frequency and channel ids. The frequency
    // view goes into mSamplesSpinner.
    target.mFormatSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_format, "field 'mFormatSpinner'", AppCompatSpinner.class);
    target.mBitrateSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_bitrate, "field 'mBitrateSpinner'", AppCompatSpinner.class);
    target.mSamplesSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_frequency, "field 'mSamplesSpinner'", AppCompatSpinner.class);
    target.mChannelSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_channel, "field 'mChannelSpinner'", AppCompatSpinner.class);
  }

  /**
   * Leaves every assigned field in place.
   */
  @Override
  public void unbind() {
  }
}
