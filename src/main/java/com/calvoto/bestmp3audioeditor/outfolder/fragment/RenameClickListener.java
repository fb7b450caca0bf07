/*
 * Handles the rename dialog's positive button. It builds the target from the edited name, the
 * original directory and the original extension, and moves the file when no file of that name
 * exists. On success it updates the MediaRecords path, swaps the media store entry from the old
 * path to the new one, and rewrites the fragment's selectedTrack before refreshing the adapter.
 * The dialog stays open only when the target already exists; any move attempt closes it.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.DebouncedClickListener;

import com.calvoto.bestmp3audioeditor.R;

import app.media.FileUtils;

import app.media.MediaUtils;

import java.io.File;

class RenameClickListener extends DebouncedClickListener{

    final RenameDialogListener listener;
    final DialogInterface dialog;

    RenameClickListener(RenameDialogListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onDebouncedClick(View v) {
        // Trimmed, so " mix " and "mix" name the same file; RenameTextWatcher keeps the button
        // disabled for empty or unchanged names.
        final String newName =
                listener.nameInput.getText().toString().trim();
        // The extension is appended unchanged, e.g. "mix" with ".mp3" in /music gives
        // /music/mix.mp3.
        File destFile = new File(listener.parentDir, newName
                + listener.extension);
        // An existing target leaves the dialog open so the user can choose another name.
        if (destFile.exists()) {
            MediaUtils.showToastResource(
                    listener.activity.getApplicationContext(),
                    R.string.file_rename_is_exist, true);
        } else {
            boolean success = FileUtils
                    .moveFile(listener.activity, listener.file,
                            destFile);
            if (success) {
                listener.fragment.database.updatePath(
                        listener.file.getAbsolutePath(),
                        destFile.getAbsolutePath());
                MediaUtils.showToastResource(
                        listener.activity
                                .getApplicationContext(),
                        R.string.rename_success, true);
                // The old entry is removed and the new path registered so the media store follows
                // the move.
                FileUtils.removeFromMediaStore(
                        listener.activity,
                        listener.file.getAbsolutePath());
                MediaUtils.registerMediaFile(
                        listener.activity
                                .getApplicationContext(),
                        destFile.getAbsolutePath());
                // selectedTrack is the track the popup menu was opened for. Its path, MIME type,
                // name, title and date are rewritten, while size and duration stay as they were.
                if (listener.fragment.selectedTrack != null) {
                    listener.fragment.selectedTrack.path = destFile
                            .getAbsolutePath();
                    listener.fragment.selectedTrack.mimeType = FileUtils
                            .getMimeType(destFile
                                    .getAbsolutePath());
                    listener.fragment.selectedTrack.name = destFile.getName();
                    listener.fragment.selectedTrack.title = FileUtils
                            .getBaseName(destFile.getAbsolutePath());
                    listener.fragment.selectedTrack.dateModified = destFile
                            .lastModified();
                    if (listener.fragment.adapter != null) {
                        listener.fragment.adapter
                                .notifyDataSetChanged();
                    }
                }
                MediaUtils.dismissDialog(listener.activity,
                        (AlertDialog) dialog);
            } else {
                MediaUtils.showToastResource(
                        listener.activity
                                .getApplicationContext(),
                        R.string.rename_failed, true);
                MediaUtils.dismissDialog(listener.activity,
                        (AlertDialog) dialog);
            }
        }
    }
}
