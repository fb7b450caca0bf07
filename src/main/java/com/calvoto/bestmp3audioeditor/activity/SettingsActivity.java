/*
 * Shows the settings screen by hosting a PreferenceFragment. Leaving by back or up first shows an
 * interstitial when one is ready and finishes once the ad is done. The fragment wires preferences
 * to rating, sharing, feedback email, terms and the output-folder chooser, and updates the folder
 * summary from the chooser's result. An intent action of "ACTION_SETTINGS_CHANGE_FODLER" sends the
 * screen straight into the folder chooser, skips loading the interstitial, and finishes the
 * activity when the chooser returns.
 */
package com.calvoto.bestmp3audioeditor.activity;

import config.AppConfig;

import app.media.FileUtils;

import app.media.MediaUtils;

import util.SimpleTextWatcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import event.AppEvent;

import androidx.core.app.ShareCompat;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.folderchooser.FileChooserActivity;
import com.calvoto.bestmp3audioeditor.widget.FixedKeyboardEditText;

import java.util.Locale;

public class SettingsActivity extends AdActivity {

	/**
	 * The screen finishes once the ad is done. The result code is not used.
	 */
	private final FullScreenAdCallback finishListener = new FullScreenAdCallback() {
		@Override
		public void onFinished(int code) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// If no ad is ready, or showInterstitial returns false, the normal back handling runs;
		// otherwise finishing is left to finishListener after the ad.
		if (!isInterstitialReady() || !showInterstitial(finishListener)) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up button follows the same ad-then-finish rule as back and always returns true,
			// so super never handles home.
			if (!isInterstitialReady() || !showInterstitial(finishListener)) {
				finish();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStorageReady(Bundle savedInstanceState) {
		super.onStorageReady(savedInstanceState);

		setContentView(R.layout.activity_settings);
		setTitle(R.string.settings);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The platform FragmentManager is used because PreferenceFragment is the framework class,
		// not the support one.
		getFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();

		// Load interstitial to show when back clicked
		if (!"ACTION_SETTINGS_CHANGE_FODLER".equalsIgnoreCase(getIntent().getAction())) {
			// In folder-change mode the screen closes as soon as the chooser returns, so no
			// interstitial is loaded for it.
			loadInterstitial();
		}
	}

	public static class SettingsFragment extends PreferenceFragment {

		/**
		 * These request codes route results from the folder chooser and the premium flow in
		 * onActivityResult.
		 */
		private static final int REQ_CODE_SELECT_FOLDER = 100;
		private static final int REQ_GET_PREMIUM = 101;

		/**
		 * Called from onCreate, so the premium entry is taken out of the audio-editor category on
		 * every creation; the null check makes repeated calls harmless.
		 */
		private void removePremiumPreference() {
			Preference premiumPre = findPreference(getString(R.string.pre_key_premium_version));
			if (premiumPre != null) {
				PreferenceCategory cat = (PreferenceCategory) findPreference(getString(R.string.pref_key_category_audio_editor));
				premiumPre.setEnabled(false);
				cat.removePreference(premiumPre);
			}
		}

		private void sendFeedbackEmail(String msg) {
			final Activity activity = getActivity();
			// The same guard opens each action, since it may run from a dialog callback after the
			// fragment has lost its activity or the activity is ending.
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				return;
			}

			// The chooser intent wraps the actual send intent, which is read back from
			// EXTRA_INTENT so its target package can be pinned below.
			Intent emailIntent = ShareCompat.IntentBuilder.from(activity)
					.setEmailTo(new String[]{"feedback@studio.example"}) // recipients
					.setText(msg)
					.setSubject(getString(R.string.feedback_msg_subject, getString(R.string.en_app_name)))
					.setType("text/plain")
					.setChooserTitle(R.string.send_using)
					.createChooserIntent();

			// Open in gmail by default
			Intent sendIntent = emailIntent.getParcelableExtra(Intent.EXTRA_INTENT);
			if (MediaUtils.isPackageInstalled(activity, "com.google.android.gm")) {
				// The send intent in the chooser (the chooser is the system's) is pinned to the
				// first installed mail app. If neither is installed, any handler may take it.
				sendIntent.setPackage("com.google.android.gm");
			} else if (MediaUtils.isPackageInstalled(activity, "com.android.email")) {
				sendIntent.setPackage("com.android.email");
			}

			// From Lollipop on, the intent opens as a separate document; on older versions it is
			// started in a new task.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			} else {
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			try {
				// If nothing can handle the chooser, a toast is shown instead of crashing.
				startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				MediaUtils.showToastResource(activity.getApplicationContext(), R.string.unable_submit_feedback, true);
			}
		}

		private void shareApp() {
			final Activity activity = getActivity();
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				return;
			}

			// The share text embeds the app's store-page web link, formatted with Locale.US. The
			// plain send intent from getIntent() is what gets started, so the system resolves the
			// handler.
			Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
					.setText(getString(R.string.share_app_msg_body, getString(R.string.app_name),
							String.format(Locale.US, "https://play.google.com/store/apps/details?id=%s", "com.calvoto.bestmp3audioeditor")))
					.setSubject(getString(R.string.share_app_msg_subject, getString(R.string.app_name)))
					.setType("text/plain")
					.setChooserTitle(R.string.share_app_chooser_title)
					.getIntent();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			} else {
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException e) {
				MediaUtils.showToastResource(activity.getApplicationContext(), R.string.unable_share_app, true);
			}
		}

		private void rateApp() {
			final Activity activity = getActivity();
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				return;
			}

			String url = String.format(Locale.US, "market://details?id=%s", "com.calvoto.bestmp3audioeditor");
			String webUrl = String.format(Locale.US, "https://play.google.com/store/apps/details?id=%s", "com.calvoto.bestmp3audioeditor");
			// A three-step fallback: the market URL pinned to the store app, then the same URL for
			// any handler, then the web URL. Example: with no store app but another market handler
			// present, the second step is used.
			Intent intent = MediaUtils.createUrlIntent(activity, url);
			// Force try Google Play if possible
			intent.setPackage("com.android.vending");
			// resolveActivity returns null when no installed activity matches, which moves on to
			// the next fallback.
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				intent = MediaUtils.createUrlIntent(activity, url);
			}
			// Open in browser if Google Play not installed
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				intent = MediaUtils.createUrlIntent(activity, webUrl);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				MediaUtils.showToastResource(activity, R.string.unable_open_google_play, true);
			}
		}

		private void showFeedbackDialog() {
			final Activity activity = getActivity();
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				return;
			}

			// The layout is inflated with no parent because the dialog supplies its container
			// through setView.
			View v = LayoutInflater.from(activity).inflate(R.layout.feedback_dialog, null);
			final FixedKeyboardEditText feedbackEditText = v.findViewById(R.id.feedback);
			// Focus is requested and the keyboard shown before the dialog is built, so the user
			// can type right away.
			feedbackEditText.requestFocusAndShowKeyboard();
			Dialog alertDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.pref_feedback_title)
					.setView(v)
					.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendFeedbackEmail(feedbackEditText.getText().toString().trim());
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					})
					.create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					// Submit stays disabled until the trimmed text is non-empty; the watcher is
					// attached on show because only then does the button exist. Example: "   "
					// trims to empty, so the button stays disabled.
					Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
					if (b != null) {
						b.setEnabled(false);
						feedbackEditText.addTextChangedListener(new SimpleTextWatcher() {
							@Override
							public void afterTextChanged(Editable s) {
								b.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
							}
						});
					}
				}
			});

			// The dialog is not shown if the activity has started finishing.
			if (!activity.isFinishing()) {
				alertDialog.show();
			}
		}

		private void chooseOutputFolder() {
			// The chooser opens at the legacy output directory, and its result arrives in
			// onActivityResult under REQ_CODE_SELECT_FOLDER.
			startActivityForResult(FileChooserActivity.createIntent(getActivity(),
					MyApp.getLegacyDir(null).getAbsolutePath()),
					REQ_CODE_SELECT_FOLDER);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			final Activity activity = getActivity();
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				return;
			}

			// The premium entry is re-enabled once its flow returns and is removed when that flow
			// reports RESULT_OK.
			if (requestCode == REQ_GET_PREMIUM) {
				findPreference(getString(R.string.pre_key_premium_version)).setEnabled(true);
				if (resultCode == Activity.RESULT_OK) {
					removePremiumPreference();
				}
			}

			if (requestCode == REQ_CODE_SELECT_FOLDER) {
				// Opened only to change the output folder
				if ("ACTION_SETTINGS_CHANGE_FODLER".equalsIgnoreCase(activity.getIntent().getAction())) {
					activity.finish();
					return;
				}

				// A cancel or empty result leaves the current summary unchanged.
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}

				// Update preference summary
				String outDir = FileUtils.getPathFromUri(activity, data.getData());
				findPreference(getString(R.string.pre_key_output_folder)).setSummary(
						MediaUtils.getStorageDisplayPath(getActivity(), outDir));
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The preferences must be inflated from XML first, because every findPreference lookup
			// below depends on them.
			addPreferencesFromResource(R.xml.pref);
			removePremiumPreference();

			findPreference(getString(R.string.pre_key_rate)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					rateApp();
					return true;
				}
			});
			findPreference(getString(R.string.pref_key_share)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					shareApp();
					return true;
				}
			});
			findPreference(getString(R.string.pref_key_feedback)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showFeedbackDialog();
					return true;
				}
			});
			Preference versionPre = findPreference(getString(R.string.pref_key_version));
			versionPre.setSummary("8.3");
			findPreference(getString(R.string.pref_key_terms_privacy)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						MediaUtils.openUrl(getActivity(),
								"https://studio.example/privacy-policy");
					} catch (Exception e) {
						// Ignore
					}
					return true;
				}
			});

			// Under scoped storage the summary shows a fixed label instead of a path, and the
			// click handler shows a message dialog instead of opening the chooser.
			findPreference(getString(R.string.pre_key_output_folder)).setSummary(
					AppConfig.scopedStorage
							? getString(R.string.internal_storage)
							: MediaUtils.getStorageDisplayPath(getActivity(), MyApp.getLegacyDir(null).getAbsolutePath()));
			findPreference(getString(R.string.pre_key_output_folder)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (AppConfig.scopedStorage) {
						new AlertDialog.Builder(getActivity())
								.setMessage(getString(R.string.cant_change_out_folder_android10_sdcard_limit_access_msg))
								.setCancelable(true)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									// The empty handler only lets OK dismiss the dialog.
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								})
								.create()
								.show();
					} else {
						chooseOutputFolder();
					}

					return true;
				}
			});

			// Opened only to change the output folder
			if ("ACTION_SETTINGS_CHANGE_FODLER".equalsIgnoreCase(getActivity().getIntent().getAction())) {
				// In folder-change mode the chooser starts from onCreate itself, without waiting
				// for a tap.
				chooseOutputFolder();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		public void onEvent(AppEvent e) {
			if (isAdded() && !isDetached()) {
				throw null;
			}
		}
	}
}
