/*
 * Serves as the app's home screen once storage is ready: it wires the tool buttons to one shared
 * debounced listener that opens the cutter, converter, merger or video-to-audio screens. The
 * merger first asks in a single-choice dialog which mode to use. The options menu and two extra
 * buttons both open the settings and output-folder screens. Every time storage becomes ready, the
 * cutter's temp directory is deleted.
 */
package com.calvoto.bestmp3audioeditor.activity;

import app.media.FileUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.DebouncedClickListener;
import app.media.MediaUtils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;
import com.calvoto.bestmp3audioeditor.outfolder.activity.OutFolderActivity;

import java.util.concurrent.atomic.AtomicInteger;

import media.cutter.AudioCutter;

public class MainActivity extends AdActivity {

	/**
	 * One listener serves all four tool buttons and dispatches on the clicked view's id; the
	 * debounced base class is what calls onDebouncedClick.
	 */
	private View.OnClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
                case R.id.audio_merger:
				{
                    // An AtomicInteger holds the choice because the anonymous listeners below need
                    // an effectively final holder; -1 means nothing is picked, so no row starts
                    // checked.
                    final AtomicInteger checkedItem = new AtomicInteger(-1);
                    Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.select)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.merge_mix_arr), checkedItem.get(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A tap passes a row index of 0 or more, so the first pick enables
                                // Next and it stays enabled afterwards.
                                checkedItem.set(which);
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(checkedItem.get() != -1);
                            }
                        })
                        .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The merge/mix intent is built only for its extras, which carry
                                // the chosen index; TabsActivity is then started with
                                // AudioMergeMixActivity as its target.
                                Intent intent = AudioMergeMixActivity.createIntent(MainActivity.this, checkedItem.get());
                                startActivity(TabsActivity.createIntent(MainActivity.this, AudioMergeMixActivity.class, intent.getExtras(), true, true));
                            }
                        })
                        .create();
                    // The positive button is disabled here because getButton returns it only once
                    // the dialog is shown; with checkedItem still -1, Next starts disabled.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(checkedItem.get() != -1);
                        }
                    });
                    dialog.show();
                }
					break;

				case R.id.audio_cutter:
					// The cutter and converter go through TabsActivity with no extras and both
					// flags false, unlike the merger, which passes true for both.
					startActivity(TabsActivity.createIntent(MainActivity.this, AudioCutterActivity.class, null, false, false));
					break;

				case R.id.audio_converter:
					startActivity(TabsActivity.createIntent(MainActivity.this, AudioConverterActivity.class, null, false, false));
					break;

				case R.id.video_to_audio:
					startActivity(VideoGallery.createIntent(MainActivity.this, "com.calvoto.bestmp3audioeditor.toaudio", false, true));
					break;

				default:
					break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // These two items open the same screens as the settings and out_folder buttons; returning
        // true consumes the event, and any other item falls through to super.
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.out_folder) {
            startActivity(new Intent(this, OutFolderActivity.class));
            return true;
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStorageReady(Bundle savedInstanceState) {
		super.onStorageReady(savedInstanceState);

		// The layout is set only after storage is ready, so every findViewById below depends on
		// this line running first.
		setContentView(R.layout.activity_main);

		findViewById(R.id.audio_cutter).setOnClickListener(clickListener);
		findViewById(R.id.audio_merger).setOnClickListener(clickListener);
		findViewById(R.id.video_to_audio).setOnClickListener(clickListener);
		findViewById(R.id.audio_converter).setOnClickListener(clickListener);
        findViewById(R.id.out_folder).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startActivity(new Intent(MainActivity.this, OutFolderActivity.class));
            }
        });
        findViewById(R.id.settings).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.our_apps).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // openUrl reports whether anything opened the store-scheme URL; only when nothing
                // did is the web URL tried.
                boolean opened = MediaUtils.openUrl(MainActivity.this,
                        "market://search?q=pub:" + "Example Studio");
                if (!opened) {
                    MediaUtils.openUrl(MainActivity.this,
                            "http://market.android.com/search?q=pub:" + "Example Studio");
                }
            }
        });

		// Clears files the cutter left in its temp directory, on each pass through onStorageReady.
		FileUtils.deleteFile(AudioCutter.getTempDir(this));
	}
}
