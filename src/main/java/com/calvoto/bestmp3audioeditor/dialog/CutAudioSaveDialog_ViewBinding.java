package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import binding.ViewBindingUtils;

/**
 * Fills the view fields of CutAudioSaveDialog from an inflated layout. Every id listed here must
 * exist in the view passed to the constructor.
 */
public class CutAudioSaveDialog_ViewBinding implements Unbinder {
    public CutAudioSaveDialog_ViewBinding(CutAudioSaveDialog cutAudioSaveDialog, View view) {
        // Each lookup pairs a layout id with the quoted name of the field it fills and the
        // expected widget type. Keep the quoted name in step when a field is renamed.
        cutAudioSaveDialog.mFileName = ViewBindingUtils.findRequiredViewAsType(view, R.id.filename, "field 'mFileName'", EditText.class);
        cutAudioSaveDialog.mSpinFormat = ViewBindingUtils.findRequiredViewAsType(view, R.id.format, "field 'mSpinFormat'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinBitrate = ViewBindingUtils.findRequiredViewAsType(view, R.id.bitrate, "field 'mSpinBitrate'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinChannel = ViewBindingUtils.findRequiredViewAsType(view, R.id.channel, "field 'mSpinChannel'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinSampleRate = ViewBindingUtils.findRequiredViewAsType(view, R.id.sample_rate, "field 'mSpinSampleRate'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinFadeIn = ViewBindingUtils.findRequiredViewAsType(view, R.id.fadein_spinner, "field 'mSpinFadeIn'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinFadeOut = ViewBindingUtils.findRequiredViewAsType(view, R.id.fadeout_spinner, "field 'mSpinFadeOut'", AppCompatSpinner.class);
        cutAudioSaveDialog.mVolumeSeek = ViewBindingUtils.findRequiredViewAsType(view, R.id.volume_seek, "field 'mVolumeSeek'", AppCompatSeekBar.class);
        cutAudioSaveDialog.mVolumeTxt = ViewBindingUtils.findRequiredViewAsType(view, R.id.volume_txt, "field 'mVolumeTxt'", AppCompatTextView.class);
        // mCancel, mBtnSave and mEditTag are all looked up as Button, so those layout views must
        // be Button instances.
        cutAudioSaveDialog.mCancel = ViewBindingUtils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'mCancel'", Button.class);
        cutAudioSaveDialog.mBtnSave = ViewBindingUtils.findRequiredViewAsType(view, R.id.btn_save, "field 'mBtnSave'", Button.class);
        cutAudioSaveDialog.mEditTag = ViewBindingUtils.findRequiredViewAsType(view, R.id.btn_edit_tag, "field 'mEditTag'", Button.class);
    }
}
