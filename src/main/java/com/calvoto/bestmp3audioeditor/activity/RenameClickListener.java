/*
 * Handles the rename dialog's Rename button, reading its state from RenameDialogListener. The
 * trimmed name plus the original extension becomes the target in the same folder. When the move
 * succeeds, it rewrites the stored path, scans the old path and registers the new one, and points
 * pendingProcess at the new file.
 */
package com.calvoto.bestmp3audioeditor.activity;

import app.media.FileUtils;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.MediaUtils;

import com.calvoto.bestmp3audioeditor.R;

import java.io.File;

import app.media.FileUtils;

import app.media.DebouncedClickListener;

class RenameClickListener extends DebouncedClickListener {

    private final RenameDialogListener listener;
    private final DialogInterface dialogInterface;

    RenameClickListener(RenameDialogListener listener, DialogInterface dialogInterface) {
        this.listener = listener;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onDebouncedClick(View view) {
        String newName = this.listener.nameEdit.getText().toString().trim();

        // With input "take2", folder /music and extension e, the target is /music/take2 followed
        // by e, so the extension cannot be changed here.
        final File newFile = new File(this.listener.parentDir, newName + this.listener.extension);

        // If the target exists, only a toast is shown; the dialog stays open so another name can
        // be tried.
        if (newFile.exists())
            MediaUtils.showToastResource(this.listener.activity.getApplicationContext(), R.string.file_rename_is_exist, true);
        else {
            boolean moved = FileUtils.moveFile(this.listener.activity, this.listener.originalFile, newFile);
            if (moved) {
                //update path
                this.listener.activity.database.updatePath(this.listener.originalFile.getAbsolutePath(), newFile.getAbsolutePath());
                MediaUtils.showToastResource(this.listener.activity.getApplicationContext(), R.string.rename_success, true);
                FileUtils.scanFile(this.listener.activity, this.listener.originalFile.getAbsolutePath());
                MediaUtils.registerMediaFile(this.listener.activity.getApplicationContext(), newFile.getAbsolutePath());
                // The rename started from the row stored in pendingProcess, so that task's name
                // becomes the new path and its row is refreshed.
                if (this.listener.activity.pendingProcess != null)
                    this.listener.activity.pendingProcess.name = newFile.getAbsolutePath();
                if (this.listener.activity.processesAdapter != null)
                    this.listener.activity.processesAdapter.updateProcess(this.listener.activity.pendingProcess);
                MediaUtils.dismissDialog(this.listener.activity, (AlertDialog) this.dialogInterface);
            } else {
                MediaUtils.showToastResource(this.listener.activity.getApplicationContext(), R.string.rename_failed, true);
                // A failed move closes the dialog too, leaving the original file in place.
                MediaUtils.dismissDialog(this.listener.activity, (AlertDialog) this.dialogInterface);
            }
        }
    }
}
