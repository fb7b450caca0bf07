/*
 * A song list with no filtered query: createQueryLoader returns null for every call, so the base
 * songs fragment runs without a loader from this class. Selected paths go to the host when it
 * implements the file selection listener, which is held from onAttach until onDetach. Without a
 * listener, addSelectedFiles returns false.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

public class PlainSongsFragment extends AbsSongsFragment {

    private callback.FileSelectionListener mCallbacks;

    @Override
    protected boolean addSelectedFiles(String... paths) {
        return (mCallbacks != null && mCallbacks.onFilesSelected(paths));
    }

    @Override
    protected Loader<Cursor> createQueryLoader(String query, int id) {
        // Null for every query and id, unlike the album and artist variants, which filter by their
        // id.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof callback.FileSelectionListener)
            mCallbacks = (callback.FileSelectionListener) context;
    }

}
