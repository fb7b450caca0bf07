/*
 * During ButterKnife binding, fills the sheet's three buttons, two labels and two seek bars from
 * the inflated layout by id, checking each view's type. onActivityCreated calls methods on all
 * seven fields, so binding in onCreateView must come first.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class TranscodeBottomSheet_ViewBinding implements Unbinder {

    public TranscodeBottomSheet_ViewBinding(TranscodeBottomSheet target, View source) {
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", Button.class);
        target.mOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'mOk'", Button.class);
        target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", Button.class);
        target.mSpeedValue = Utils.findRequiredViewAsType(source, R.id.speed_value, "field 'mSpeedValue'", TextView.class);
        target.mSeekSpeed = Utils.findRequiredViewAsType(source, R.id.seek_speed, "field 'mSeekSpeed'", SeekBar.class);
        target.mAmplifyValue = Utils.findRequiredViewAsType(source, R.id.amplify_value, "field 'mAmplifyValue'", TextView.class);
        target.mSeekAmplify = Utils.findRequiredViewAsType(source, R.id.seek_amplify, "field 'mSeekAmplify'", SeekBar.class);
    }

    /**
     * Clears nothing, so the sheet keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }

}
