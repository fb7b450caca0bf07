/*
 * ButterKnife binder that fills the format, bitrate, sample-rate and channel spinner fields of
 * AudioConverterActivity from the source view. Each lookup is optional, so a missing id leaves its
 * field null instead of throwing. unbind does nothing, and the fields keep their view references.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class AudioConverterActivity_ViewBinding implements Unbinder {
  public AudioConverterActivity_ViewBinding(AudioConverterActivity target, View source) {
    target.mFormatSpinner = Utils.findOptionalViewAsType(source, R.id.spinner_format, "field 'mFormatSpinner'", AppCompatSpinner.class);
    target.mBitrateSpinner = Utils.findOptionalViewAsType(source, R.id.spinner_bitrate, "field 'mBitrateSpinner'", AppCompatSpinner.class);
    target.mSamplesSpinner = Utils.findOptionalViewAsType(source, R.id.spinner_frequency, "field 'mSamplesSpinner'", AppCompatSpinner.class);
    target.mChannelSpinner = Utils.findOptionalViewAsType(source, R.id.spinner_channel, "field 'mChannelSpinner'", AppCompatSpinner.class);
  }

  @Override
  public void unbind() {
  }
}
