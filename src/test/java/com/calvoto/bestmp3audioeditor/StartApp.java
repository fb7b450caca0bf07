/*
 * Launches the app's launcher activity under Robolectric on storage prepared by TestHost, with two
 * tones in Music and a clip in DCIM, then follows at most one screen that the launcher starts. It
 * idles the main looper and started services until the launcher starts another activity or
 * finishes, or 60 s pass. It then builds that next screen and prints the latest toast and the
 * visible texts, and writes a PNG of the window under target. The storage=removed property
 * unmounts storage only after the files are written, so the app starts on missing storage while
 * the files exist.
 */
package com.calvoto.bestmp3audioeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would (README: the start command). Not part of the test run.
 * -Dstorage=removed starts it with the external storage unmounted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.prepare();
        // A 3 s stereo 440 Hz mp3 and a 2 s mono 880 Hz wav, both at 44100 Hz.
        TestHost.tone(new File(TestHost.music(), "Tone 440.mp3"), 3, 440, 44100, 2);
        TestHost.tone(new File(TestHost.music(), "Tone 880.wav"), 2, 880, 44100, 1);
        TestHost.video(new File(TestHost.dcim(), "Camera/Clip.mp4"), 2);
        if ("removed".equals(System.getProperty("storage"))) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        }

        // The launch intent comes from the manifest's launcher entry, so whichever activity is
        // declared there is the one started.
        Intent launch = TestHost.app().getPackageManager().getLaunchIntentForPackage(TestHost.app().getPackageName());
        System.out.println("LAUNCHER: " + launch.getComponent().getClassName());
        Activity current = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        // Each idle call may itself take up to 60 s, so the deadline is checked only between
        // passes.
        while (next == null && !current.isFinishing() && System.currentTimeMillis() < end) {
            TestHost.idle();
            next = shadowOf(current).getNextStartedActivity();
        }
        // Covers the case where the loop body never ran, such as a launcher that already finished
        // during setup, leaving its started intent unread.
        if (next == null) {
            next = shadowOf(current).getNextStartedActivity();
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
        }
        if (next != null) {
            System.out.println("STARTED: " + next.getComponent().getClassName());
            // Only one hop is followed: this screen is built and idled, but whatever it starts is
            // not opened.
            current = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestHost.idle();
        }
        System.out.println("SCREEN: " + current.getClass().getSimpleName() + (current.isFinishing() ? " (finished)" : ""));
        View root = current.getWindow().getDecorView();
        printTexts(root);
        screenshot(root, new File("target/start-" + current.getClass().getSimpleName() + ".png"));
    }

    /**
     * Walks the view tree depth first; a view that is not VISIBLE is skipped along with all its
     * children.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof Toolbar && ((Toolbar) v).getTitle() != null) {
            System.out.println("  [toolbar] " + ((Toolbar) v).getTitle());
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, File png) throws Exception {
        // A window that was never laid out has width 0, and createBitmap cannot take that. It is
        // measured and laid out as a 1080 by 1920 screen first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target is relative to the working directory of the run.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT: " + png.getPath());
    }
}
