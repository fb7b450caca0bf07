/*
 * Binds the preview dialog's seek bar, time label, play container and progress bar by view id, and
 * clears them again. The constructor looks each view up in the inflated layout and assigns it to
 * the dialog's fields; unbind sets those fields back to null.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class TranscodePreviewDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which also marks the bindings as released.
     */
    private TranscodePreviewDialog target;

    /**
     * Each view is looked up as optional, so a layout without one of these ids leaves that field
     * null.
     */
    public TranscodePreviewDialog_ViewBinding(TranscodePreviewDialog previewDialog, View view) {
        this.target = previewDialog;
        previewDialog.mPlaySeek = Utils.findOptionalViewAsType(view, R.id.play_seek, "field 'mPlaySeek'", SeekBar.class);
        previewDialog.mPlayTime = Utils.findOptionalViewAsType(view, R.id.play_time, "field 'mPlayTime'", TextView.class);
        previewDialog.mPlayContainer = Utils.findOptionalViewAsType(view, R.id.play_container, "field 'mPlayContainer'", LinearLayout.class);
        previewDialog.mProgressBar = Utils.findOptionalViewAsType(view, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        TranscodePreviewDialog previewDialog = target;
        // A second unbind call throws, because target was already cleared by the first.
        if (previewDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        previewDialog.mPlaySeek = null;
        previewDialog.mPlayTime = null;
        previewDialog.mPlayContainer = null;
        previewDialog.mProgressBar = null;
    }
}
