/*
 * Fills the ten view fields of MergeMixFileSave from the inflated root by id, using ButterKnife's
 * Utils. Each lookup is required and type-checked, so a missing view or one of a different class
 * stops binding with an exception naming the field. unbind is empty, so the fields keep their view
 * references after unbinding.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class MergeMixFileSave_ViewBinding implements Unbinder {

    /**
     * The ids and classes here must match the BindView annotations and the merge_mix_file_save
     * layout, or the lookup fails.
     */
    public MergeMixFileSave_ViewBinding(MergeMixFileSave target, View view) {
        target.mFileName = Utils.findRequiredViewAsType(view, R.id.filename, "field 'mFileName'",
                EditText.class);
        target.mSpinFormat = Utils.findRequiredViewAsType(view, R.id.format, "field 'mSpinFormat'",
                AppCompatSpinner.class);
        target.mSpinBitrate = Utils.findRequiredViewAsType(view, R.id.bitrate, "field 'mSpinBitrate'",
                AppCompatSpinner.class);
        target.mSpinChannels = Utils.findRequiredViewAsType(view, R.id.channels, "field 'mSpinChannels'",
                AppCompatSpinner.class);
        target.mSpinSampleRate = Utils.findRequiredViewAsType(view, R.id.sample_rate, "field 'mSpinSampleRate'",
                AppCompatSpinner.class);
        target.mProcessSpin = Utils.findRequiredViewAsType(view, R.id.process, "field 'mProcessSpin'",
                AppCompatSpinner.class);
        target.mCancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'mCancel'",
                Button.class);
        target.mBtnSave = Utils.findRequiredViewAsType(view, R.id.btn_save, "field 'mBtnSave'",
                Button.class);
        target.mEditTag = Utils.findRequiredViewAsType(view, R.id.btn_edit_tag, "field 'mEditTag'",
                Button.class);
        target.mRgMixDuration = Utils.findRequiredViewAsType(view, R.id.rg_mix_duration, "field 'mRgMixDuration'",
                RadioGroup.class);
    }

    /**
     * Leaves the target's fields unchanged.
     */
    @Override
    public void unbind() {
    }

}
