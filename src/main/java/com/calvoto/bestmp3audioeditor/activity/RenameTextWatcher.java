/*
 * Enables Rename only when the trimmed text is non-empty and differs from the original base name;
 * for example "song " against "song" stays disabled.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;

import util.SimpleTextWatcher;

/**
 * Watches for rename text changes
 */
class RenameTextWatcher extends SimpleTextWatcher {
    private final RenameDialogListener listener;
    private final Button button;

    RenameTextWatcher(RenameDialogListener listener, Button button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String txt = s.toString().trim();
        button.setEnabled(!TextUtils.isEmpty(txt) && !TextUtils.equals(listener.originalName, s.toString().trim()));
    }
}
