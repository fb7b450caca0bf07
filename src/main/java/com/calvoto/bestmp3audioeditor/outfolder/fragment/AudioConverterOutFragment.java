/*
 * Supplies the settings its base out-audio fragment needs for converter results: twelve accepted
 * audio extensions, the output folders that MyApp keeps for media type 3, and an intent that opens
 * AudioConverterActivity through TabsActivity with no extras.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.content.Intent;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.activity.AudioConverterActivity;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;

import java.io.File;

public class AudioConverterOutFragment extends BaseOutAudioFragment {

    @Override
    protected String[] getSupportedExtensions() {

        return new String[] {"mp3", "aac", "m4a", "wma", "opus", "amr", "3gp", "ogg", "wav", "flac", "ac3", "aiff"};
    }

    @Override
    protected File[] getOutputFiles() {
        // The folders are looked up by getMediaType(), so changing the type number below changes
        // which directories are returned.
        return MyApp.getAllOutputDirs(getMediaType());
    }

    @Override
    protected Intent getLaunchIntent() {
        return TabsActivity.createIntent(getHostContext(), AudioConverterActivity.class, null, false, false);
    }

    @Override
    protected int getMediaType() {
        return 3;
    }

}
