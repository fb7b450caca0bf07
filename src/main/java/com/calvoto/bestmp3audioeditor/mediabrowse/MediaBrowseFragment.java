/*
 * Shows one folder's contents in a list that is filled by a FileListLoader through LoaderManager.
 * onAttach takes the hosting activity as the BrowseCallback, and onCreate then builds the adapter
 * with it and reads the path, media type and extensions from the arguments. onStart and
 * swipe-to-refresh ask for the loader, and onLoadFinished passes its list to the adapter and
 * switches between the list and the empty text. A tap records the file's path and hands the file
 * to the callback. A long press opens an audio or video file in a player, and any other file in a
 * chooser.
 */
package com.calvoto.bestmp3audioeditor.mediabrowse;

import app.media.FileUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.dialog.MusicPlayer;
import com.calvoto.bestmp3audioeditor.videoplayer.VideoPlayer;

import java.io.File;
import java.util.List;

import app.media.MediaUtils;
import androidx.core.content.ContextCompat;
import base.BaseActivity;

public class MediaBrowseFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<File>> {
    private static final Object LOCK = new Object();
    /**
     * A counter shared by every instance and guarded by LOCK, so that each onCreate gets a fresh,
     * increasing loader id.
     */
    private static int sequence;

    private ListView listView;
    private TextView emptyView;
    private FileListAdapter adapter;
    private String path;
    private BrowseMediaActivity.MediaType mediaType;
    private String[] extensions;
    private BrowseCallback callback;
    private int loaderId = 0;
    private SwipeRefreshLayout refreshLayout;

    private static int nextId() {
        synchronized (LOCK) {
            return ++sequence;
        }
    }

    /**
     * The argument keys must match the ones read in onCreate.
     */
    static MediaBrowseFragment newInstance(String path, BrowseMediaActivity.MediaType type, String[] exts) {
        MediaBrowseFragment fragment = new MediaBrowseFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putSerializable("media", type);
        args.putStringArray("extensions", exts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        // Uses the fields as they are when the loader is created, so later changes to path have no
        // effect on a loader that already exists.
        return new FileListLoader(getActivity(), path, mediaType, extensions);
    }

    /**
     * Uses this fragment's own loaderId. Called on swipe-to-refresh and from onStart.
     */
    public void reloadFiles() {
        // initLoader creates a loader only if none exists for this id. Otherwise it reuses the
        // existing one and, if that loader already has data, delivers it again to onLoadFinished.
        LoaderManager.getInstance(this).initLoader(loaderId, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse_media, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    File file = adapter.getItem(position);
                    // Stores the clicked path before the callback runs, so any loader created
                    // afterwards lists the new location.
                    path = file.getAbsolutePath();
                    callback.onFileClick(file);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && getActivity() != null) {
                    File file = adapter.getItem(position);
                    // Only regular files react; directories fall through and return false, so the
                    // long press is not consumed.
                    if (file.isFile()) {
                        if (FileUtils.isAudioFile(file.toString())) {
                            // This cast requires the hosting activity to be a BaseActivity.
                            MusicPlayer.showPlayer((BaseActivity) getActivity(), file.toString());
                            return true;
                        } else if (FileUtils.isVideoFile(file.toString())) {
                            VideoPlayer.launch(getActivity(), file.toString(), FileUtils.getFileName(file.toString()));
                            return true;
                        } else {
                            Intent open = MediaUtils.createOpenFileIntent(getActivity(), file.toString());
                            try {
                                startActivity(Intent.createChooser(open, getString(R.string.play_using)));
                            } catch (ActivityNotFoundException err) {
                                MediaUtils.showToastResource(getActivity(), R.string.unable_play_file, true);
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Each refresh calls reloadFiles, and onLoadFinished turns the spinner off.
        refreshLayout.setOnRefreshListener(this::reloadFiles);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        reloadFiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so callback is already set here.
        adapter = new FileListAdapter(getActivity(), callback);
        Bundle args = getArguments();
        if(args != null) {
            path = args.getString("path");
            mediaType = (BrowseMediaActivity.MediaType) args.getSerializable("media");
            extensions = args.getStringArray("extensions");
        }
        // The id is taken after the arguments are read and is new on every onCreate, so a
        // recreated fragment does not share an id with its old instance.
        loaderId = nextId();
        if(TextUtils.isEmpty(path)) {
            // display the external storage memory by default.
            path = Environment.getExternalStorageDirectory().getPath();
        }
        // With no media type given, the loader is created for AUDIO.
        if(mediaType == null) {
            mediaType = BrowseMediaActivity.MediaType.AUDIO;
        }
    }

    /**
     * Needs onCreate to have run, since adapter is built there.
     */
    void setSortOrder(int order) {
        adapter.sort(order);
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
        adapter.setFiles(data);
        // A null or empty result hides the list and shows the empty text. INVISIBLE keeps both
        // views' layout space.
        listView.setVisibility(data == null || data.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        emptyView.setVisibility(data == null || data.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        refreshLayout.setRefreshing(false);
    }

    public FileListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        adapter.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host activity that does not implement BrowseCallback fails here with a message
            // that names it.
            callback = (BrowseCallback) context;
        }catch (ClassCastException ce) {
            throw new ClassCastException(context.toString() + " must implement BrowseCallback");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both views stay hidden until the first onLoadFinished decides which one to show.
        listView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }
}
