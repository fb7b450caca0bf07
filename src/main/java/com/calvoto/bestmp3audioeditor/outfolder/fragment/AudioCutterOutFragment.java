/*
 * Supplies the settings its base out-audio fragment needs for cutter results: the same twelve
 * audio extensions as the other out fragments, MyApp's output folders for media type 4, and an
 * intent that opens AudioCutterActivity through TabsActivity without extras.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.content.Intent;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.activity.AudioCutterActivity;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;

import java.io.File;

public class AudioCutterOutFragment extends BaseOutAudioFragment {
    @Override
    protected String[] getSupportedExtensions() {
        return new String[] {"mp3", "aac", "m4a", "wma", "opus", "amr", "3gp", "ogg", "wav", "flac", "ac3", "aiff"};
    }

    @Override
    protected File[] getOutputFiles() {
        // The lookup depends on getMediaType(), so the folders and the type number must be changed
        // together.
        return MyApp.getAllOutputDirs(getMediaType());
    }

    @Override
    protected Intent getLaunchIntent() {
        return TabsActivity.createIntent(getHostContext(), AudioCutterActivity.class, null, false, false);
    }

    @Override
    protected int getMediaType() {
        return 4;
    }
}
