/*
 * Supplies the settings its base out-audio fragment needs for media type 5: the shared twelve
 * audio extensions and MyApp's output folders for that type. Unlike its sibling fragments, it
 * launches VideoGallery directly rather than going through TabsActivity.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.content.Intent;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.activity.VideoGallery;

import java.io.File;

public class VideoToAudioOutFragment extends BaseOutAudioFragment {
    @Override
    protected String[] getSupportedExtensions() {

        return new String[] {"mp3", "aac", "m4a", "wma", "opus", "amr", "3gp", "ogg", "wav", "flac", "ac3", "aiff"};
    }

    @Override
    protected File[] getOutputFiles() {
        // The folders follow getMediaType(), so the 5 below decides which directories are listed.
        return MyApp.getAllOutputDirs(getMediaType());
    }

    @Override
    protected Intent getLaunchIntent() {
        return VideoGallery.createIntent(getHostContext(), "com.calvoto.bestmp3audioeditor.toaudio", false, true);
    }

    @Override
    protected int getMediaType() {
        return 5;
    }
}
