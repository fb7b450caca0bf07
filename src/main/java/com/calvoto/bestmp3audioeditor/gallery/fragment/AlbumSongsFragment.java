/*
 * Shows the songs of one album through the base songs fragment, handing it a loader filtered by
 * "album_id=" plus the id given to newInstance. The id travels in the fragment arguments, is read
 * back in onCreate, and stays -1 when there are no arguments. Chosen paths reach the host only if
 * it implements the file selection listener, which is kept from onAttach to onDetach.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import mediastore.MediaQueryHelper;

public class AlbumSongsFragment extends AbsSongsFragment {

    public static AbsSongsFragment newInstance(long albumId) {
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        AlbumSongsFragment instance = new AlbumSongsFragment();
        instance.setArguments(args);
        return instance;
    }

    private callback.FileSelectionListener mCallbacks;

    private long mAlbumId = -1;

    @Override
    protected boolean addSelectedFiles(String... paths) {
        // Returns false while no listener is attached, so the selection counts as not accepted.
        return (mCallbacks != null && mCallbacks.onFilesSelected(paths));
    }

    @Override
    protected Loader<Cursor> createQueryLoader(String query, int id) {
        // Without an album id there is nothing to filter on, so no loader is returned.
        if (mAlbumId == -1)
            return null;
        return MediaQueryHelper.createSongsLoader(activity, query,
                id, "album_id=" + mAlbumId);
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
            mAlbumId = args.getLong("album_id");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof callback.FileSelectionListener)
            mCallbacks = (callback.FileSelectionListener) context;
    }

}
