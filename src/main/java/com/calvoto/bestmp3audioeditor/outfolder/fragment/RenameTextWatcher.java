/*
 * Enables the rename button only while the trimmed text is non-empty and differs from the original
 * name, e.g. original "song" with input " song " stays disabled.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;

import util.SimpleTextWatcher;

class RenameTextWatcher extends SimpleTextWatcher {
    final RenameDialogListener listener;
    final Button button;

    RenameTextWatcher(RenameDialogListener listener, Button button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void afterTextChanged(Editable s) {
        button.setEnabled(!TextUtils.isEmpty(s.toString().trim())
                && !TextUtils.equals(listener.originalName, s.toString().trim()));
    }
}
