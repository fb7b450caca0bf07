/*
 * Exercises the settings screen the way a user reaches it, from MainActivity through its settings
 * button, then the output folder, feedback and share entries. Preferences are tapped through the
 * fragment's list adapter rather than by calling their handlers, and the folder chooser is driven
 * through its up button, rows and menu, with waitForList letting its folder loader finish after
 * every move. Results are checked on what leaves the screens: the stored output folder,
 * directories on disk and the intents that get started.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.calvoto.bestmp3audioeditor.activity.MainActivity;
import com.calvoto.bestmp3audioeditor.activity.SettingsActivity;
import com.calvoto.bestmp3audioeditor.folderchooser.FileChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import app.media.AppPreferences;

/**
 * Settings: output folder chooser, share, feedback. From Android 10 on the app keeps its outputs under Music/DCIM and
 * the settings entry explains that; the chooser (offered below Android 10) is opened here as the entry opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestHost.prepare();
    }

    /** The output folder: the Android 10 answer in Settings; in the chooser browse, go up, open a folder, select. */
    @Test
    public void choosingFolderStoresItAndOutputsGoThere() {
        // the storage root as the app's default folder (DCIM/Best Audio Editor) names it
        File root = MyApp.getLegacyDir(null).getParentFile().getParentFile();
        File chosen = new File(root, "Music/Edits");
        // mkdirs returns false for a folder that already exists, so the test needs a fresh one and
        // fails on a leftover.
        assertTrue(chosen.mkdirs());
        SettingsActivity settings = openSettings();

        // Under the SDK these tests run on, the entry shows an explanation dialog instead of the
        // chooser, and its message is compared word for word.
        clickPreference(settings, R.string.pre_key_output_folder);
        assertEquals(settings.getString(R.string.cant_change_out_folder_android10_sdcard_limit_access_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // what the entry opens below Android 10
        Intent request = FileChooserActivity.createIntent(settings, MyApp.getLegacyDir(null).getAbsolutePath());
        // The chooser opens in the app's default output folder, as the settings entry would open
        // it.
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, request).setup().get();
        waitForList(chooser);

        // from the default folder (DCIM/Best Audio Editor) up twice to the storage root, then into Music/Edits
        chooser.findViewById(R.id.up_dir).performClick();
        waitForList(chooser);
        chooser.findViewById(R.id.up_dir).performClick();
        waitForList(chooser);
        openListEntry(chooser, "Music");
        openListEntry(chooser, "Edits");
        assertEquals("Edits", ((Toolbar) chooser.findViewById(R.id.toolbar)).getTitle().toString());

        // Selecting stores the folder and finishes with RESULT_OK; getLegacyDir then resolves
        // names inside it, so "x" lands in Music/Edits.
        shadowOf(chooser).clickMenuItem(R.id.action_select);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(chosen.getAbsolutePath(), AppPreferences.getOutputFolder(null));
        assertEquals(new File(chosen, "x").getAbsolutePath(), MyApp.getLegacyDir("x").getAbsolutePath());
    }

    /** "Create folder" in the chooser makes the folder on disk and moves into it. */
    @Test
    public void creatingFolderMakesItOnDisk() {
        Intent intent = FileChooserActivity.createIntent(TestHost.app(), TestHost.music().getAbsolutePath());
        openSettings();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
        waitForList(chooser);

        shadowOf(chooser).clickMenuItem(R.id.action_create_dir);
        TestHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button create = dialog.findViewById(R.id.btn_create);
        // The create button stays disabled until a folder name is typed.
        assertFalse(create.isEnabled());
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Ringtones");
        assertTrue(create.isEnabled());
        // Creating moves the chooser into the new folder, so the list reloads and the toolbar
        // shows its name.
        create.performClick();
        waitForList(chooser);

        File made = new File(TestHost.music(), "Ringtones");
        assertTrue(made.isDirectory());
        assertFalse(dialog.isShowing());
        assertEquals("Ringtones", ((Toolbar) chooser.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Feedback: a blank message cannot be sent; a written one goes to an email chooser with the app's subject, the
     * installed Gmail preferred.
     */
    @Test
    public void feedbackSendsTheMessageByEmail() {
        // a phone: the system's chooser, Gmail installed, a start with no handler fails
        ShadowPackageManager pm = shadowOf(TestHost.app().getPackageManager());
        // Registers a chooser activity with an ACTION_CHOOSER filter so that, with activity checks
        // on, starting the chooser resolves instead of throwing.
        ComponentName systemChooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        pm.addActivityIfNotPresent(systemChooser);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(systemChooser, chooserFilter);
        // Installs a package under the mail app's package name so the feedback code finds it and
        // pins the email intent to it.
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        pm.installPackage(gmail);
        // From here on, starting an intent that no installed activity handles throws, as it would
        // on a device.
        shadowOf(TestHost.app()).checkActivities(true);
        SettingsActivity settings = openSettings();
        clickPreference(settings, R.string.pref_key_feedback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText message = dialog.findViewById(R.id.feedback);

        assertFalse(submit.isEnabled());
        // Whitespace-only text keeps submit disabled; the text that is sent has its outer spaces
        // trimmed.
        message.setText("   ");
        assertFalse(submit.isEnabled());
        message.setText("  The fade-out is too short.  ");
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestHost.settle();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertNotNull("no chooser started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send using", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        // The email intent travels inside the chooser intent as EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("com.google.android.gm", email.getPackage());
        assertEquals("The fade-out is too short.", String.valueOf(email.getCharSequenceExtra(Intent.EXTRA_TEXT)));
        assertEquals("Feedback on Best MP3 Audio Editor", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Share: the app's text with its store link. */
    @Test
    public void shareAppSendsTheStoreLink() {
        SettingsActivity settings = openSettings();
        clickPreference(settings, R.string.pref_key_share);

        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("Best MP3 Audio Editor"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.calvoto.bestmp3audioeditor"));
        assertEquals("Try Best MP3 Audio Editor", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Main screen -> Settings, as a user gets there. */
    private static SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles so the settings tap is not lost to the click debounce.
        TestHost.settle();
        main.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TestHost.settle();
        // The settings screen uses the platform fragment manager, whose commits run later, so
        // pending transactions are executed before the preference fragment is looked up.
        settings.getFragmentManager().executePendingTransactions();
        return settings;
    }

    private static PreferenceFragment fragment(Activity settings) {
        // The platform PreferenceFragment hosted in the R.id.settings container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);
    }

    private static Preference findPreference(Activity settings, int keyRes) {
        return fragment(settings).findPreference(settings.getString(keyRes));
    }

    /** Taps the preference's row in the settings list. */
    private static void clickPreference(Activity settings, int keyRes) {
        Preference preference = findPreference(settings, keyRes);
        assertNotNull(preference);
        ListView list = fragment(settings).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are matched by identity with the preference, and the click uses the
            // row's own view, position and id, as a tap on the row would.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                TestHost.settle();
                return;
            }
        }
        // Fails when the preference exists but has no row in the list.
        throw new AssertionError("no row for " + preference.getKey());
    }

    /** Taps the chooser row with this name. */
    private static void openListEntry(FileChooserActivity chooser, String name) {
        ListView list = chooser.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are File objects, matched by their last path segment.
            if (((File) adapter.getItem(i)).getName().equals(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                waitForList(chooser);
                return;
            }
        }
        // Lists every row in the failure message to show what the chooser actually contained.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(' ').append(adapter.getItem(i));
        }
        throw new AssertionError("no row " + name + " in" + rows);
    }

    /** Lets the folder loader finish. */
    private static void waitForList(FileChooserActivity chooser) {
        // Settles first so posted work from the tap runs, then waits up to 10 s until the files
        // fragment is attached with no loader running, then settles again so the loaded list
        // reaches the adapter.
        TestHost.settle();
        TestHost.idleUntil(() -> {
            Fragment f = chooser.getSupportFragmentManager().findFragmentById(R.id.files_host);
            return f != null && f.isAdded() && !LoaderManager.getInstance(f).hasRunningLoaders();
        }, 10000);
        TestHost.settle();
    }
}
