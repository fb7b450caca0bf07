/*
 * Supplies the settings its base out-audio fragment needs for media type 2: the shared twelve
 * audio extensions, MyApp's output folders for that type, and an intent that opens
 * AudioMergeMixActivity inside TabsActivity.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.content.Intent;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.activity.AudioMergeMixActivity;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;

import java.io.File;

public class MergeMixOutFragment extends BaseOutAudioFragment {

    @Override
    protected String[] getSupportedExtensions() {

        return new String[] {"mp3", "aac", "m4a", "wma", "opus", "amr", "3gp", "ogg", "wav", "flac", "ac3", "aiff"};
    }

    @Override
    protected File[] getOutputFiles() {
        return MyApp.getAllOutputDirs(getMediaType());
    }

    @Override
    protected Intent getLaunchIntent() {
        // This differs from MergeMixAltOutFragment only in passing 1 instead of 0 to
        // AudioMergeMixActivity.createIntent. Only that intent's extras are kept and handed to
        // TabsActivity with both flags true.
        return TabsActivity.createIntent(getHostContext(), AudioMergeMixActivity.class, AudioMergeMixActivity.createIntent(getHostContext(), 1).getExtras(), true, true);
    }

    @Override
    protected int getMediaType() {
        return 2;
    }

}
