/*
 * Sends back presses, up-navigation and processing launches through an optional interstitial ad.
 * Each path builds a FullScreenAdCallback whose onFinished does the real work, tries
 * showInterstitial, and falls back to a route without the ad when no ad is ready or
 * showInterstitial returns false. Processing tasks end in ProcessingActivity, which is given
 * MainActivity.class, and this screen then finishes. The interstitial is loaded once
 * onStorageReady has run.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.calvoto.bestmp3audioeditor.ConvertService;

import java.io.File;

import app.media2.ConversionTask;
import app.media2.FfmpegCommand;

public abstract class BaseActivity extends AdActivity {

    /**
     * Finishes right after starting ProcessingActivity, so this screen does not stay in the back
     * stack beneath it.
     */
    private void launchProcessing(ConversionTask[] tasks) {
        Intent intent = ProcessingActivity.createIntentWithProcesses(this, MainActivity.class,
                tasks);
        startActivity(intent);
        finish();
    }

    @Override
    public final Intent getParentActivityIntent() {
        Intent intent;
        // When isExternalLaunch is true, up-navigation targets MainActivity instead of the parent
        // declared for this activity.
        if (isExternalLaunch()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = super.getParentActivityIntent();
        }
        if (intent != null) {
            // CLEAR_TOP reuses an existing parent instance and removes the activities above it,
            // rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        AdActivity.FullScreenAdCallback callback = new AdActivity.FullScreenAdCallback() {
            @Override
            public void onFinished(int code) {
                finish();
            }
        };

        // The checks short-circuit in order: no ad is tried for external launches or when none is
        // ready, and if showInterstitial returns false the normal back handling runs instead.
        if (isExternalLaunch() || !isInterstitialReady() || !showInterstitial(callback)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AdActivity.FullScreenAdCallback callback = new AdActivity.FullScreenAdCallback() {
                @Override
                public void onFinished(int code) {
                    Intent intent = getParentActivityIntent();
                    if (intent != null) {
                        startActivity(intent);
                    }
                    finish();
                }
            };

            // Without an ad, dismiss is called on the callback directly.
            if (!isExternalLaunch() || getParentActivityIntent() != null) {
                if (!isInterstitialReady() || !showInterstitial(callback)) {
                    callback.dismiss();
                }
            } else {
                callback.dismiss();
            }

            // The home item is always consumed here, whichever branch ran.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ApplySharedPref")
    protected void startProcessingFile(FfmpegCommand command, File destinationFile, long duration, int mediaType) {
        // The duration is cast to int, so a long above Integer.MAX_VALUE wraps to a wrong value.
        ConversionTask[] processes = ProcessingActivity.ProcessListBuilder.create()
                .add(command, destinationFile.getAbsolutePath(), (int) duration, mediaType)
                .build();

        startProcessingIfAllowed(processes);
    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        loadInterstitial();
    }

    @SuppressLint("ApplySharedPref")
    protected void startProcessingIfAllowed(final ConversionTask[] tasks) {
        // No ad is shown while ConvertService is running, so the tasks are handed over without a
        // pause.
        boolean canShowAd = isInterstitialReady() && !ConvertService.isRunning();
        AdActivity.FullScreenAdCallback callback = new AdActivity.FullScreenAdCallback() {
            @Override
            public void onFinished(int code) {
                launchProcessing(tasks);
            }

        };

        // If no ad may be shown, or showInterstitial fails, dismiss is called on the callback
        // directly.
        if (!canShowAd || !showInterstitial(callback)) {
            callback.dismiss();
        }
    }

}
