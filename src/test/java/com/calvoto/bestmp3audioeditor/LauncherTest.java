/*
 * Checks the app's start-up the way the system starts it, through the activity named by the
 * package's launch intent. On a normal launch the launcher readies ffmpeg, finishes and hands off
 * to MainActivity, whose home screen is then built and checked. With a native library removed, the
 * launcher instead shows a Try again / Exit dialog, and choosing Exit finishes it.
 */
package com.calvoto.bestmp3audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvoto.bestmp3audioeditor.activity.LauncherActivity;
import com.calvoto.bestmp3audioeditor.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import private_.FfmpegManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        TestHost.prepare();
    }

    /**
     * The launch intent is resolved through the package manager rather than by naming the class,
     * so the check below also proves the manifest still points the launcher entry at
     * LauncherActivity; setup() then drives the activity through create, start and resume.
     */
    private LauncherActivity launch() {
        Intent intent = TestHost.app().getPackageManager().getLaunchIntentForPackage(TestHost.app().getPackageName());
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    @Test
    public void launchLoadsCodecsAndShowsHomeScreen() {
        LauncherActivity launcher = launch();
        // Finishing is the launcher's sign that loading is over, so the wait ends once isFinishing
        // turns true, or when the 30000 limit runs out.
        TestHost.idleUntil(launcher::isFinishing, 30000);

        assertTrue(FfmpegManager.isFfmpegReady(launcher));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.audio_cutter), ((TextView) main.findViewById(R.id.audio_cutter)).getText());
        assertNotNull(main.findViewById(R.id.our_apps));
    }

    @Test
    public void missingCodecLibraryOffersTryAgainAndExit() {
        // With this library gone from the native library folder the codec load fails, which is
        // what brings up the dialog checked below.
        new File(TestHost.app().getApplicationInfo().nativeLibraryDir, "libnative2.so").delete();

        LauncherActivity launcher = launch();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the Exit click before finishing is checked.
        TestHost.idle();
        assertTrue(launcher.isFinishing());
    }
}
