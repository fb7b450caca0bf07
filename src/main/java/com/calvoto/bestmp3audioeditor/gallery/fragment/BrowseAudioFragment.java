/*
 * Offers a browse button that opens the media browser for audio and passes the chosen paths to the
 * host's file selection listener. Storage permission is checked first. If it is missing, a request
 * runs under code 402: a granted result retries the pick, and a refused one shows a toast. Picks
 * themselves return under code 401. The single-process and multi-select flags come from the host
 * activity's intent in onActivityCreated and decide the last argument given to the browser.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.ActivityFragment;

import com.calvoto.bestmp3audioeditor.ConvertService;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.PermissionsRequestActivity;
import com.calvoto.bestmp3audioeditor.gallery.activity.TabsActivity;
import com.calvoto.bestmp3audioeditor.mediabrowse.BrowseMediaActivity;

import app.media.DebouncedClickListener;
import app.media.MediaUtils;

import java.util.ArrayList;

public class BrowseAudioFragment extends ActivityFragment
        implements callback.ScrollableFragment {

    private callback.FileSelectionListener mCallbacks;

    private boolean mSingleProcess;
    private boolean mMultiSelect = false;

    private void pickAudio() {
        if (PermissionsRequestActivity.hasStoragePermissions(activity)) {
            // The last argument is 1 without multi-select. With multi-select it is -1 in
            // single-process mode and otherwise ConvertService.getMaxProcesses(activity).
            Intent intent = BrowseMediaActivity.createIntent(activity, BrowseMediaActivity.MediaType.AUDIO, null,
                    mMultiSelect ? (mSingleProcess ? -1
                            : ConvertService.getMaxProcesses(activity)) : 1);
            startActivityForResult(intent, 401);
        } else {
            PermissionsRequestActivity.requestStoragePermissions(this,
                    new String[]{
                            getString(R.string.permission_storage_need_pick_audio),
                            getString(R.string.permission_storage_need_pick_audio_settings)
                    },
                    402);
        }
    }

    private void onFilesPicked(String[] paths) {
        // Paths are dropped when no listener is attached.
        if (mCallbacks != null)
            mCallbacks.onFilesSelected(paths);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For code 401, only the returned file list matters; a null intent or a missing list ends
        // quietly.
        if (requestCode == 401 && data != null) {
            ArrayList<String> items = data.getStringArrayListExtra(BrowseMediaActivity.EXTRA_FILES);
            if (items == null) return;
            onFilesPicked(items.toArray(new String[0]));
        }
        if (requestCode == 402) {
            // RESULT_OK calls pickAudio, which checks the permission again; any other result shows
            // a toast if the fragment still has an activity.
            if (resultCode == Activity.RESULT_OK) {
                pickAudio();
            } else {
                if (activity != null) {
                    MediaUtils.showToast(activity.getApplicationContext(),
                            getString(R.string.permission_storage_not_granted), true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_audio, null, false);

        view.findViewById(R.id.browse).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                pickAudio();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Nothing here scrolls; the method only fulfils ScrollableFragment.
     */
    @Override
    public void scrollToTop() {
        // do nothing
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof callback.FileSelectionListener)
            mCallbacks = (callback.FileSelectionListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both flags default to false when the intent lacks these extras.
        Intent intent = activity.getIntent();
        mSingleProcess = intent.getBooleanExtra(TabsActivity.ARG_FOR_SINGLE_PROCESS, false);
        mMultiSelect = intent.getBooleanExtra(TabsActivity.ARG_ENABLE_MULTI_SELECT, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
