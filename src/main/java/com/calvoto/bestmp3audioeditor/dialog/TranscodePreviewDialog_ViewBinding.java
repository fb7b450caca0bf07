package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import binding.ViewBindingUtils;

public class TranscodePreviewDialog_ViewBinding implements Unbinder {
    public TranscodePreviewDialog_ViewBinding(TranscodePreviewDialog previewDialog, View view) {
        previewDialog.mPlaySeek = ViewBindingUtils.findViewAsType(view, R.id.play_seek, "field 'mPlaySeek'", SeekBar.class);
        previewDialog.mPlayTime = ViewBindingUtils.findViewAsType(view, R.id.play_time, "field 'mPlayTime'", TextView.class);
        previewDialog.mPlayContainer = ViewBindingUtils.findViewAsType(view, R.id.play_container, "field 'mPlayContainer'", LinearLayout.class);
        previewDialog.mProgressBar = ViewBindingUtils.findViewAsType(view, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
    }
}
