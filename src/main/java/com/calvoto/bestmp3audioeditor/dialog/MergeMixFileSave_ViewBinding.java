package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import util.ViewBindingUtils;

public class MergeMixFileSave_ViewBinding implements Unbinder {

    public MergeMixFileSave_ViewBinding(MergeMixFileSave target, View view) {
        target.mFileName = ViewBindingUtils.findRequiredViewAsType(view, R.id.filename, "field 'mFileName'",
                EditText.class);
        target.mSpinFormat = ViewBindingUtils.findRequiredViewAsType(view, R.id.format, "field 'mSpinFormat'",
                AppCompatSpinner.class);
        target.mSpinBitrate = ViewBindingUtils.findRequiredViewAsType(view, R.id.bitrate, "field 'mSpinBitrate'",
                AppCompatSpinner.class);
        target.mSpinChannels = ViewBindingUtils.findRequiredViewAsType(view, R.id.channels, "field 'mSpinChannels'",
                AppCompatSpinner.class);
        target.mSpinSampleRate = ViewBindingUtils.findRequiredViewAsType(view, R.id.sample_rate, "field 'mSpinSampleRate'",
                AppCompatSpinner.class);
        target.mProcessSpin = ViewBindingUtils.findRequiredViewAsType(view, R.id.process, "field 'mProcessSpin'",
                AppCompatSpinner.class);
        target.mCancel = ViewBindingUtils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'mCancel'",
                Button.class);
        target.mBtnSave = ViewBindingUtils.findRequiredViewAsType(view, R.id.btn_save, "field 'mBtnSave'",
                Button.class);
        target.mEditTag = ViewBindingUtils.findRequiredViewAsType(view, R.id.btn_edit_tag, "field 'mEditTag'",
                Button.class);
        target.mRgMixDuration = ViewBindingUtils.findRequiredViewAsType(view, R.id.rg_mix_duration, "field 'mRgMixDuration'",
                RadioGroup.class);
    }

    /**
     * Leaves every field assigned, so the target keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }

}
