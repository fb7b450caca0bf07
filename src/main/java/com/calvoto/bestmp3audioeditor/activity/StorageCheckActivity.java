/*
 * Gates the start of every subclass screen. The final onCreate decides whether to send the user to
 * the app's launch entry, close at once, or go on. It goes on only when external storage is
 * mounted read-write, and then it initialises AppPreferences before calling the subclass hook
 * onStorageReady. The static redirectEnabled flag is shared by all subclasses, so one start can
 * change how later starts of other subclasses behave.
 */
package com.calvoto.bestmp3audioeditor.activity;

import app.media.AppPreferences;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.calvoto.bestmp3audioeditor.R;

import app.media.MediaUtils;

import base.BaseActivity;

public abstract class StorageCheckActivity extends BaseActivity {

    /**
     * Shared by every subclass. This class only ever clears it, so after one launcher, main,
     * view/send or notification start, later starts of other subclasses in the same process skip
     * the redirect.
     */
    public static boolean redirectEnabled = true;


    /**
     * Restarts the package's launch activity in a cleared task. It does nothing if there is no
     * launch intent or it does not resolve.
     */
    private void launchMainApp() {
        Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (main != null && main.resolveActivity(getPackageManager()) != null) {
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
        }
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check if redirect need to enabled

        Intent intent = getIntent();
        String action = intent.getAction();
        boolean isLauncher = this instanceof LauncherActivity;

        // Entry points that may run here directly: the two named activities, view/send intents,
        // and starts carrying the "fromNotification" extra.
        if (isLauncher
                || this instanceof MainActivity
                || Intent.ACTION_VIEW.equals(action)
                || Intent.ACTION_SEND.equals(action)
                || getIntent().getBooleanExtra("fromNotification", false)) {
            redirectEnabled = false;
        }

        // Any other subclass reached while the flag is still set is replaced by the launch
        // activity. A "finish" extra closes the screen without the storage check.
        if (redirectEnabled) {
            launchMainApp();
            finish();
            return;
        } else if (getIntent().getBooleanExtra("finish", false)) {
            finish();
            return;
        }

        String storageState = Environment.getExternalStorageState();
        // Read-only storage: the launcher only shows a toast and closes, while other screens hand
        // off to the launcher before closing.
        if (storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            if (isLauncher) {
                MediaUtils.showToast(getApplicationContext(), getString(R.string.sdcard_readonly),
                        true);
            } else {
                launchMainApp();
            }
            finish();
        } else if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            if (isLauncher) {
                MediaUtils.showToast(getApplicationContext(), getString(R.string.no_sdcard), true);
            } else {
                launchMainApp();
            }
            finish();
        } else {
            // now that we have storage lets init settings
            AppPreferences.init(this);
            // Only this branch reaches the subclass, and only after preferences exist.
            onStorageReady(savedInstanceState);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True for send/view intents. Above KitKat it is also true when this activity is the root of
     * its task.
     */
    protected boolean isExternalLaunch() {
        Intent intent = getIntent();
        String action = intent.getAction();
        boolean ret = Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return ret || isTaskRoot();
        }
        return ret;
    }

    protected abstract void onStorageReady(Bundle savedInstanceState);
}
