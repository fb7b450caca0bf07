/*
 * Carries the rename dialog's state and, once the dialog is shown, wires its positive button. The
 * button starts disabled, a RenameTextWatcher enables it as the name changes, and a
 * RenameClickListener handles its clicks.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.calvoto.bestmp3audioeditor.widget.FixedKeyboardEditText;

import java.io.File;

class RenameDialogListener implements DialogInterface.OnShowListener {
    final BaseOutAudioFragment fragment;
    final FixedKeyboardEditText nameInput;
    final String originalName;
    final File parentDir;
    final String extension;
    final Activity activity;
    final File file;

    RenameDialogListener(BaseOutAudioFragment fragment, FixedKeyboardEditText nameInput, String originalName, File parentDir, String extension, Activity activity, File file) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.originalName = originalName;
        this.parentDir = parentDir;
        this.extension = extension;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button only exists once the dialog is shown, hence an OnShowListener. Setting its
        // click listener directly replaces AlertDialog's dismiss-on-click.
        Button button = ((AlertDialog) dialog)
                .getButton(DialogInterface.BUTTON_POSITIVE);
        // Without a button the dialog keeps the builder's default behaviour.
        if (button == null) {
            return;
        }
        // Stays disabled until the name differs from the original.
        button.setEnabled(false);

        nameInput.addTextChangedListener(new RenameTextWatcher(this, button));

        button.setOnClickListener(new RenameClickListener(this, dialog));
    }
}
