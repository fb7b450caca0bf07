/*
 * Binds the views of the cut-audio save dialog's layout to the dialog's fields, and later clears
 * them. The constructor looks up each of twelve views by id inside the given root view and stores
 * it in the matching field of the dialog. unbind() then sets each of those same fields to null and
 * may run only once per binding.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class CutAudioSaveDialog_ViewBinding implements Unbinder {
    /**
     * Holds the dialog from construction until unbind(). Its null value afterwards is how a second
     * unbind() is detected.
     */
    private CutAudioSaveDialog target;

    /**
     * The view must be the root whose tree holds all twelve ids. The quoted field name passed with
     * each lookup is text for the error raised when a required view is missing or has another
     * type.
     */
    public CutAudioSaveDialog_ViewBinding(CutAudioSaveDialog cutAudioSaveDialog, View view) {
        this.target = cutAudioSaveDialog;
        cutAudioSaveDialog.mFileName = Utils.findRequiredViewAsType(view, R.id.filename, "field 'mFileName'", EditText.class);
        cutAudioSaveDialog.mSpinFormat = Utils.findRequiredViewAsType(view, R.id.format, "field 'mSpinFormat'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinBitrate = Utils.findRequiredViewAsType(view, R.id.bitrate, "field 'mSpinBitrate'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinChannel = Utils.findRequiredViewAsType(view, R.id.channel, "field 'mSpinChannel'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinSampleRate = Utils.findRequiredViewAsType(view, R.id.sample_rate, "field 'mSpinSampleRate'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinFadeIn = Utils.findRequiredViewAsType(view, R.id.fadein_spinner, "field 'mSpinFadeIn'", AppCompatSpinner.class);
        cutAudioSaveDialog.mSpinFadeOut = Utils.findRequiredViewAsType(view, R.id.fadeout_spinner, "field 'mSpinFadeOut'", AppCompatSpinner.class);
        cutAudioSaveDialog.mVolumeSeek = Utils.findRequiredViewAsType(view, R.id.volume_seek, "field 'mVolumeSeek'", AppCompatSeekBar.class);
        cutAudioSaveDialog.mVolumeTxt = Utils.findRequiredViewAsType(view, R.id.volume_txt, "field 'mVolumeTxt'", AppCompatTextView.class);
        cutAudioSaveDialog.mCancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'mCancel'", Button.class);
        cutAudioSaveDialog.mBtnSave = Utils.findRequiredViewAsType(view, R.id.btn_save, "field 'mBtnSave'", Button.class);
        cutAudioSaveDialog.mEditTag = Utils.findRequiredViewAsType(view, R.id.btn_edit_tag, "field 'mEditTag'", Button.class);
    }

    @Override
    public void unbind() {
        CutAudioSaveDialog cutAudioSaveDialog = target;
        // A second call fails loudly here instead of nulling the fields again.
        if (cutAudioSaveDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so the binding stops referring to the dialog even though the
        // fields are reset afterwards.
        target = null;
        cutAudioSaveDialog.mFileName = null;
        cutAudioSaveDialog.mSpinFormat = null;
        cutAudioSaveDialog.mSpinBitrate = null;
        cutAudioSaveDialog.mSpinChannel = null;
        cutAudioSaveDialog.mSpinSampleRate = null;
        cutAudioSaveDialog.mSpinFadeIn = null;
        cutAudioSaveDialog.mSpinFadeOut = null;
        cutAudioSaveDialog.mVolumeSeek = null;
        cutAudioSaveDialog.mVolumeTxt = null;
        cutAudioSaveDialog.mCancel = null;
        cutAudioSaveDialog.mBtnSave = null;
        cutAudioSaveDialog.mEditTag = null;
    }
}
