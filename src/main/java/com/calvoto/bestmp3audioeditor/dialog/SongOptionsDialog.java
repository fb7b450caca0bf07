/*
 * Shows a menu of actions for one audio file: set it as the default ringtone or notification
 * sound, share, play, show details or delete. showSongOptions packs the path into the fragment
 * arguments and adds the dialog under a fixed tag, after removing any earlier dialog under that
 * tag. onCreateDialog reads the path back and gives each button a click listener. The ringtone and
 * notification actions check the write-settings permission first. If it is missing, a prompt opens
 * the settings screen with request code 2 or 1, and onActivityResult checks again under that code
 * before acting. Most actions end in dismiss(), which is overridden to allow state loss and
 * swallow exceptions.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import config.AppConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.MediaStoreUtils;
import app.media.MediaUtils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.DeleteFileActivity;
import com.calvoto.bestmp3audioeditor.activity.PermissionsRequestActivity;

import base.BaseActivity;

public class SongOptionsDialog extends DialogFragment {
    /**
     * Set in onCreateDialog from the "path" argument and read by each action listener, so it stays
     * null until the dialog has been created.
     */
    private String filePath;

    /**
     * Runs dismiss() on any earlier fragment under this tag and removes it in a new transaction before
     * the new dialog is added under the same tag.
     */
    private static void removeFragmentByTag(FragmentManager fragmentManager, String tag) {
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
            fragmentManager
                    .beginTransaction()
                    .remove(prev)
                    .commit();
        }
    }

    public static void showSongOptions(BaseActivity activity, String filePath, long songId, int fromFolderBrowser) {
        SongOptionsDialog dialog = new SongOptionsDialog();
        Bundle args = new Bundle();
        // onCreateDialog reads "path" back under this exact key name.
        args.putString("path", filePath);
        args.putLong("id", songId);
        args.putInt("kind", fromFolderBrowser);
        dialog.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        // The same tag is used for the removal and for the add, so a dialog left from an earlier
        // call is dismissed before the new one appears.
        removeFragmentByTag(fm, "SongsFragmentAudioOptions");
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(dialog, "SongsFragmentAudioOptions");
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit() would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The codes pair with those given to showPermissionDialog: 1 for the notification sound
        // and 2 for the ringtone. Any other code does nothing here.
        switch (requestCode) {
            case 1:
                if (PermissionsRequestActivity.canWriteSettings(getActivity())) {
                    setDefaultNotification();
                } else {
                    // The toast is skipped when getActivity() returns null, but dismiss() still runs.
                    if (getActivity() != null) {
                        MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_notification, true);
                    }
                    dismiss();
                }
                break;
            case 2:
                if (PermissionsRequestActivity.canWriteSettings(getActivity())) {
                    setDefaultRingtone();
                } else {
                    if (getActivity() != null) {
                        MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_ringtone, true);
                    }
                    dismiss();
                }
                break;
        }
    }

    /**
     * The prompt cannot be cancelled, so the user must pick one of its buttons. Settings opens the
     * write-settings screen for this fragment with requestCode, which ties the result to the
     * matching case in onActivityResult. Cancel closes the options dialog.
     */
    public void  showPermissionDialog(String msg, final int requestCode) {
        // isAdded() must be true and getActivity() non-null. Otherwise no prompt appears and the pending action is
        // dropped.
        if (!isAdded() || getActivity() == null) return;
        new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(msg)
                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MediaUtils.openWriteSettingsForFragment(SongOptionsDialog.this, requestCode);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Bundle args = getArguments();
        final Activity activity = getActivity();
        // Without arguments or an activity there is no file to act on. dismiss() runs, and the base
        // dialog is returned so a Dialog is still produced.
        if (args == null || activity == null) {
            dismiss();
            return super.onCreateDialog(savedInstance);
        }
        filePath = args.getString("path");
        View optionsView = LayoutInflater.from(getActivity())
                .inflate(R.layout.gallery_music_options, null);

        int defaultSoundVisibility = View.VISIBLE;
        // The ringtone and notification buttons are hidden (GONE) for files that are not a
        // supported audio type, so their listeners only run for supported files.
        if (!MediaStoreUtils.isSupportedAudio(filePath)) {
            defaultSoundVisibility = View.GONE;
        }
        optionsView.findViewById(R.id.button_make_default_notification).setVisibility(defaultSoundVisibility);
        optionsView.findViewById(R.id.button_make_default_ringtone).setVisibility(defaultSoundVisibility);

        optionsView.findViewById(R.id.button_make_default_ringtone).setOnClickListener(new app.media.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The permission is checked at click time rather than when the dialog is built,
                // since it can change while the menu is open. Code 2 here must match the ringtone
                // case in onActivityResult.
                if (PermissionsRequestActivity.canWriteSettings(getActivity()))
                    setDefaultRingtone();
                else
                    showPermissionDialog(getString(R.string.msg_you_need_write_ringtone_settings), 2);
            }
        });
        optionsView.findViewById(R.id.button_make_default_notification).setOnClickListener(new app.media.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Code 1 must match the notification case in onActivityResult.
                if (PermissionsRequestActivity.canWriteSettings(getActivity()))
                    setDefaultNotification();
                else
                    showPermissionDialog(getString(R.string.msg_you_need_write_notification_settings), 1);
            }
        });
        optionsView.findViewById(R.id.button_share).setOnClickListener(new app.media.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = MediaUtils.createViewIntent(getActivity(), filePath);
                // A null intent and a device with no matching app both lead to a toast instead of
                // the chooser. dismiss() runs in either case.
                if (intent != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    SongOptionsDialog.this.startActivity(Intent.createChooser(intent, SongOptionsDialog.this.getString(R.string.share_using)));
                } else {
                    MediaUtils.showToast(getActivity().getApplicationContext(),
                            SongOptionsDialog.this.getString(R.string.intent_no_apps_share_file), true);
                }
                dismiss();
            }
        });
        optionsView.findViewById(R.id.button_play).setOnClickListener(new app.media.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The cast requires the host activity to be a BaseActivity, as showSongOptions
                // demands of its caller.
                MusicPlayer.showPlayer((BaseActivity) getActivity(), filePath);
                dismiss();
            }
        });
        optionsView.findViewById(R.id.details).setOnClickListener(new app.media.DebouncedClickListener() {
            // This listener uses the activity captured when the dialog was built, not a fresh
            // getActivity() call.
            @Override
            public void onDebouncedClick(View view) {
                // Unlike the other actions, details does not call dismiss() afterwards.
                MediaInfoDialog.show((BaseActivity) activity, filePath, getString(R.string.details));
            }
        });
        // The flag is read each time the dialog is built, so the delete button follows its current
        // value.
        optionsView.findViewById(R.id.delete).setVisibility(AppConfig.deleteDisabled ? View.GONE : View.VISIBLE);
        optionsView.findViewById(R.id.delete).setOnClickListener(new app.media.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The delete screen is started from this fragment with request code 3. The menu is
                // dismissed straight away rather than waiting for that result.
                DeleteFileActivity.startFromFragment(SongOptionsDialog.this, false, filePath, 3);
                dismiss();
            }
        });

        // A null title leaves the menu without a title bar, and because it is cancelable, back or
        // a tap outside closes it.
        return new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setView(optionsView)
                .setTitle(null)
                .setCancelable(true)
                .create();
    }

    /**
     * Every caller here reaches this only after canWriteSettings returned true. It shows a success
     * or failure toast and calls dismiss() either way.
     */
    private void setDefaultRingtone() {
        if (MediaStoreUtils.setAsDefaultRingtone(getActivity(), filePath)) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.default_ringtone_success_message, true);
        } else {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_ringtone, true);
        }
        dismiss();
    }

    /**
     * Works like setDefaultRingtone, but for the default notification sound, with its own success
     * and failure strings.
     */
    private void setDefaultNotification() {
        if (MediaStoreUtils.setAsDefaultNotification(getActivity(), filePath)) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.default_notification_success_message, true);
        } else {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_notification, true);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss avoids the exception a plain dismiss throws once state is saved.
            // Any other exception is swallowed, so the many paths that call dismiss(), including
            // the early exit in onCreateDialog, never fail on it.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            //Ignore
        }
    }
}
