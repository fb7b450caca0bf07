/*
 * Entry screen that runs once storage is ready. It sets the layout, initializes AppPreferences,
 * and goes straight to MainActivity unless FfmpegManager reports the native path missing. In that
 * case FfmpegManager.init runs on a background thread, which posts message 0 or 1 to a main-thread
 * handler. Success opens MainActivity; failure hides the spinner and offers retry or exit. The
 * startup event handlers also open MainActivity. goToMain does nothing once the activity is
 * finishing, so MainActivity is started at most once.
 */
package com.calvoto.bestmp3audioeditor.activity;

import app.media.AppPreferences;
import private_.FfmpegManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import events.StartupDoneEvent;
import events.StartupReadyEvent;
import events.StartupSkipEvent;

import com.calvoto.bestmp3audioeditor.R;

public class LauncherActivity extends StorageCheckActivity {

    /**
     * Runs mainRunnable on the main thread. Every exit path removes it, so it cannot fire after
     * leaving.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };

    private Thread loadThread;
    // 0: codecs loaded, 1: loading failed
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    proceed();
                    break;
                case 1:
                    findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
                    showLoadError();
                    break;
            }
        }
    };

    private void startCodecLoad() {
        findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked before and after the blocking init, so an activity that is closing gets
                // no result message.
                if (isFinishing()) {
                    return;
                }

                // Blocks this worker thread until loading ends. The result picks message 0 or 1.
                boolean result = FfmpegManager.init(LauncherActivity.this, true);

                if (isFinishing()) {
                    return;
                }

                if (result) {
                    messageHandler.sendEmptyMessage(0);
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        });
        loadThread.start();
    }

    private void goToMain() {
        if (!isFinishing() && !isDestroyed()) {
            // Cancels a pending mainRunnable so it cannot call goToMain a second time.
            handler.removeCallbacks(mainRunnable);

            Intent intent = new Intent(this, MainActivity.class);

            startActivity(intent);
            finish();
        }
    }

    private void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.failed_loading_codecs_msg)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying starts a new worker thread and shows the spinner again.
                        startCodecLoad();
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false);

        if (!isFinishing() && !isDestroyed()) {
            builder.create().show();
        }
    }

    private void proceed() {
        goToMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null && loadThread.isAlive()) {
            // interrupt only requests a stop, and init may still complete. The isFinishing check
            // after init keeps a result from being posted.
            loadThread.interrupt();
            loadThread = null;
        }
        handler.removeCallbacks(mainRunnable);
    }

    public void onEvent(StartupReadyEvent _event) {
        if (!isFinishing() && !isDestroyed()) {
            handler.removeCallbacks(mainRunnable);
            goToMain();
        }
    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
        AppPreferences.init(this);

        if (FfmpegManager.isNativePathMissing(this)) {
            startCodecLoad();
        } else {
            proceed();
        }
    }

    public void onEvent(StartupSkipEvent _event) {
        if (!isFinishing() && !isDestroyed()) {
            handler.removeCallbacks(mainRunnable);
            goToMain();
        }
    }

    public void onEvent(StartupDoneEvent _event) {
        if (!isFinishing() && !isDestroyed()) {
            handler.removeCallbacks(mainRunnable);
            goToMain();
        }
    }

}
