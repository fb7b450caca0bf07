/*
 * Shows the songs of one artist through the base songs fragment, handing it a loader filtered by
 * "artist_id=" plus the id given to newInstance. The id is stored in the fragment arguments, read
 * back in onCreate, and stays -1 when there are no arguments. Selected paths go to the host only
 * while it is attached and implements the file selection listener.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import mediastore.MediaQueryHelper;

public class ArtistSongsFragment extends AbsSongsFragment {

    public static AbsSongsFragment newInstance(long artistId) {
        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);
        ArtistSongsFragment instance = new ArtistSongsFragment();
        instance.setArguments(args);
        return instance;
    }

    private callback.FileSelectionListener mCallbacks;

    private long mArtistId = -1;

    @Override
    protected boolean addSelectedFiles(String... paths) {
        // Returns false while no listener is attached, so the selection counts as not accepted.
        return (mCallbacks != null && mCallbacks.onFilesSelected(paths));
    }

    @Override
    protected Loader<Cursor> createQueryLoader(String query, int id) {
        // With no artist id, null is returned instead of an unfiltered loader.
        if (mArtistId == -1)
            return null;
        return MediaQueryHelper.createSongsLoader(activity, query,
                id, "artist_id=" + mArtistId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mArtistId = args.getLong("artist_id");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof callback.FileSelectionListener)
            mCallbacks = (callback.FileSelectionListener) context;
    }

}
