/*
 * Holds the rename dialog's state: activity, name field, original base name, folder, extension and
 * file. When the dialog is shown, it disables Rename and attaches the text watcher and the click
 * handler, both of which read these fields.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.calvoto.bestmp3audioeditor.widget.FixedKeyboardEditText;

import java.io.File;

/**
 * Rename dialog listener
 */
class RenameDialogListener implements DialogInterface.OnShowListener {

    final ProcessingActivity activity;
    final FixedKeyboardEditText nameEdit;
    final String originalName;
    final File parentDir;
    final String extension;
    final File originalFile;

    RenameDialogListener(ProcessingActivity processingActivity, FixedKeyboardEditText nameEdit, String name, File parentDir, String extension, File file) {
        this.activity = processingActivity;
        this.nameEdit = nameEdit;
        this.originalName = name;
        this.parentDir = parentDir;
        this.extension = extension;
        this.originalFile = file;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button positive = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
        // If the button is missing, nothing is wired and Rename keeps its default behaviour.
        if (positive == null)
            return;
        // Starts disabled because the field opens holding the unchanged name.
        positive.setEnabled(false);
        nameEdit.addTextChangedListener(new RenameTextWatcher(this, positive));
        positive.setOnClickListener(new RenameClickListener(this, dialogInterface));
    }
}
