/*
 * Lists the device's videos in a three-column grid, filtered by a bucket chosen in a toolbar
 * spinner. A tap either sends one video on at once or toggles it into a selection capped by
 * selectLimit, and the Next button sends the selection on. Setup runs in onStorageReady: it binds
 * views, derives selectLimit from the intent extras, and starts loader 1 at once or after the
 * storage permission result (request 11). Loader output goes through populateBuckets into the
 * adapter. Files can also come from a picker (request 10, with request 12 for its permission) or
 * the camera (request 13). Every route ends in openPaths.
 */
package com.calvoto.bestmp3audioeditor.activity;

import config.AppConfig;
import app.media.FileUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.media.DebouncedClickListener;
import app.media.GridSpacingItemDecoration;
import app.media.MediaUtils;

import mediastore.BucketLoader;
import mediastore.MediaQueryHelper;

import com.calvoto.bestmp3audioeditor.ConvertService;
import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.adapter.VideoListAdapter;
import com.calvoto.bestmp3audioeditor.dialog.MusicPlayer;
import com.calvoto.bestmp3audioeditor.mediabrowse.BrowseMediaActivity;
import com.calvoto.bestmp3audioeditor.videoplayer.VideoPlayer;
import com.calvoto.bestmp3audioeditor.widget.CheckableFrameLayout;

import model.Bucket;
import model.MediaItem;

import event.ConvertSettingsEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoGallery extends BaseToolbarActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.buckets)
    AppCompatSpinner mBucketsSpinner;

    @BindView(R.id.spinner_loading)
    ProgressBar mSpinnerLoading;

    @BindView(R.id.btn_next)
    FrameLayout mNext;

    /**
     * Holds the videos of the current bucket and the set of selected items. It is read by the Next
     * button, the back key and the item listener.
     */
    private VideoListAdapter adapter;

    /**
     * Groups the loader's cursor rows into buckets. populateBuckets refills it on every finished
     * load.
     */
    private BucketLoader bucketLoader;

    /**
     * Both flags are read once from the intent extras in onStorageReady.
     */
    private boolean singleProcess, multiSelect;
    /**
     * A value of 1 means single-tap mode with Next hidden. Values of zero or below mean no cap,
     * and larger values cap the selection count.
     */
    private int selectLimit;

    /**
     * Created at construction on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * The output file for the last camera request. The request 13 result prefers it over the
     * returned Uri.
     */
    private File cameraFile;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The progress spinner only shows when nothing is listed yet, so a reload does not
            // cover an existing grid. The grid is hidden either way until the load finishes.
            if (adapter == null || adapter.getItemCount() == 0) {
                mSpinnerLoading.setVisibility(View.VISIBLE);
            }
            mRecyclerView.setVisibility(View.INVISIBLE);

            return MediaQueryHelper.createVideosLoader(VideoGallery.this, null, 0);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // update ui
            mSpinnerLoading.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            populateBuckets(data);
            adapter.removeMissingFiles();
            // Runs last, so the count on Next reflects the adapter after the two calls above.
            updateNextButton();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the list that came from the cursor being reset.
            adapter.setVideos(null);
        }
    };

    /**
     * The extras set here are read in onStorageReady. If an extra is absent, singleProcess
     * defaults to true and multiSelect to false.
     */
    public static Intent createIntent(Context context, String action, boolean forSingleProcess, boolean enableMultiSelect) {
        return new Intent(context, VideoGallery.class)
                .setAction(action)
                .putExtra("ARG_FOR_SINGLE_PROCESS", forSingleProcess)
                .putExtra("ARG_ENABLE_MULTI_SELECT", enableMultiSelect);
    }

    @Override
    public Intent getParentActivityIntent() {
        Intent upIntent = super.getParentActivityIntent();
        if (upIntent != null) {
            // With CLEAR_TOP, navigating up closes activities above an existing parent instead of
            // stacking a new parent.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return upIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (data != null) {
                // A multi-file result comes in extra_files. Otherwise the single Uri in getData is
                // used, and only if it resolves to an existing file.
                ArrayList<String> files = data.getStringArrayListExtra("extra_files");
                if (files == null || files.isEmpty()) {
                    files = new ArrayList<>();
                    String path = FileUtils.getPathFromUri(this, data.getData());
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        files.add(path);
                    }
                }
                if (!files.isEmpty()) {
                    openPaths(files.toArray(new String[]{}));
                }
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // Permission for listing was granted, so the load that onStorageReady skipped
                // starts now.
                LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
            } else {
                // user don't accept permission
                MediaUtils.showToast(getApplicationContext(), getString(R.string.permission_storage_not_granted), true);
                // The gallery cannot list anything without storage access, so it closes.
                finish();
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                openFilePicker();
            } else {
                // user don't accept permission
                MediaUtils.showToast(getApplicationContext(), getString(R.string.permission_storage_not_granted), true);
            }
        } else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                // cameraFile is set when the capture was given EXTRA_OUTPUT. When createVideoFile
                // returned null, the path comes from the returned Uri.
                if (cameraFile != null) {
                    openPaths(cameraFile.getAbsolutePath());
                } else if (data != null) {
                    String path = FileUtils.getPathFromUri(this, data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        openPaths(path);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press clears a non-empty selection, and only a later press leaves the
        // screen.
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            updateNextButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_gallery_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onEvent(ConvertSettingsEvent event) {
        // Views may already be gone once the activity is finishing or destroyed, so nothing is
        // updated then.
        if (isFinishing() || isDestroyed())
            return;
        // Recomputed because the convert settings can change the value getMaxProcesses returns.
        selectLimit = multiSelect ? singleProcess ? -1 : ConvertService.getMaxProcesses(this) : 1;
        updateNextButton();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_camera) {
            // A fresh file is made for each capture. If it is null, launchCamera sends no
            // EXTRA_OUTPUT.
            cameraFile = createVideoFile();
            launchCamera();
            return true;
        } else if (item.getItemId() == R.id.action_pick_file) {
            // The item is disabled until the handler's next pass, so a second tap delivered before
            // then is ignored.
            item.setEnabled(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    item.setEnabled(true);
                }
            });
            if (PermissionsRequestActivity.hasStoragePermissions(this)) {
                openFilePicker();
            } else {
                // Request code 12 routes the permission outcome to onActivityResult, which opens
                // the picker on success.
                PermissionsRequestActivity.requestStoragePermissions(this, new String[]{
                        getString(R.string.permission_storage_need_pick_video),
                        getString(R.string.permission_storage_need_pick_video_settings)
                }, 12);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The camera item shows only when hasCamera finds both a capture app and camera hardware.
        menu.findItem(R.id.action_camera).setVisible(hasCamera());
        return true;
    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        // Through BaseToolbarActivity this also installs the toolbar, so the setToolbarTitle(null)
        // call below clears the app-name title.
        setContentView(R.layout.activity_video_gallery);

        // Binding must follow setContentView, because the @BindView fields are looked up in that
        // layout.
        ButterKnife.bind(this);
        setToolbarTitle(null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bucketLoader = BucketLoader.create(this);
        multiSelect = getIntent().getBooleanExtra("ARG_ENABLE_MULTI_SELECT", false);
        singleProcess = getIntent().getBooleanExtra("ARG_FOR_SINGLE_PROCESS", true);
        // Examples: multiSelect off gives 1. multiSelect with singleProcess gives -1, meaning no
        // cap. multiSelect without singleProcess gives getMaxProcesses, for instance 3.
        selectLimit = multiSelect ? singleProcess ? -1 : ConvertService.getMaxProcesses(this) : 1;

        // Selection mode is on for every limit except 1.
        adapter = new VideoListAdapter(this, null, selectLimit != 1);
        adapter.setEmptyView(findViewById(R.id.no_data));
        adapter.setItemListener(itemClickListener);

        mNext.setVisibility(selectLimit == 1 ? View.GONE : View.VISIBLE);
        mNext.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                List<String> checkedList = adapter.getSelectedPaths();
                openPaths(checkedList.toArray(new String[]{}));
            }
        });

        updateNextButton();
        setupRecyclerView();
        // The spinner stays hidden until populateBuckets finds at least one bucket.
        mBucketsSpinner.setVisibility(View.INVISIBLE);

        // Without permission, loading waits for the request 11 result in onActivityResult.
        if (!PermissionsRequestActivity.hasStoragePermissions(this)) {
            PermissionsRequestActivity.requestStoragePermissions(this, new String[]{
                    getString(R.string.permission_storage_need_list_videos),
                    getString(R.string.permission_storage_need_list_videos_settings)
            }, 11);
        } else {
            LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
        }

    }

    /**
     * Example: with selectLimit 3 and 2 checked, the label gets "2/3". With -1 it gets just "2".
     * The button is disabled while nothing is checked.
     */
    private void updateNextButton() {
        if (selectLimit == 1) {
            mNext.setVisibility(View.GONE);
            return;
        }

        mNext.setVisibility(View.VISIBLE);
        int checkedItems = adapter.getSelectedCount();

        mNext.setEnabled(checkedItems > 0);
        TextView txt = mNext.findViewById(R.id.next_txt);
        txt.setText(getString(R.string.media_browse_checked_text, selectLimit <= 0 ? String.format(Locale.getDefault(), "%d", checkedItems) : String.format(Locale.getDefault(), "%d/%d", checkedItems, selectLimit)));
    }

    /**
     * Returns null when the storage state is null or the folder cannot be created. Locale.US keeps
     * the timestamp digits ASCII whatever the device locale.
     */
    private File createVideoFile() {
        String state = Environment.getExternalStorageState();
        if (state == null) {
            return null;
        }

        File mediaStorageDir = MyApp.camDir;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");
    }

    private void openFilePicker() {
        // The current selectLimit is passed on as the picker's cap. Results return as request 10.
        startActivityForResult(BrowseMediaActivity.createIntent(this, BrowseMediaActivity.MediaType.VIDEO, null, selectLimit), 10);
    }

    /**
     * Keeps the spinner on the previously chosen bucket by matching ids in the new bucket list. If
     * it now sits at index 2, setSelection(2) fires the listener, which loads that bucket. Index 0
     * covers both "not found" and "was first". In that case the first bucket's videos are pushed
     * to the grid directly.
     */
    private void populateBuckets(Cursor data) {
        bucketLoader.loadFromCursor(data);
        List<Bucket> buckets = bucketLoader.getBuckets();
        Bucket selectedBucket = (Bucket) mBucketsSpinner.getSelectedItem();
        int selectedIndex = 0;
        if (selectedBucket != null) {
            for (int i = 0; i < buckets.size(); i++) {
                Bucket item = buckets.get(i);
                if (item != null && item.id == selectedBucket.id) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // The listener is replaced on every load. It reads the bucket from the spinner's position,
        // not from the id argument.
        mBucketsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Bucket bucket = (Bucket) mBucketsSpinner.getItemAtPosition(position);
                adapter.setVideos(bucketLoader.getVideosForBucket(bucket));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // With no buckets, neither the spinner nor the grid's list is changed here.
        if (!buckets.isEmpty()) {
            // This local shadows the adapter field, which is why the field is reached through
            // this.adapter below.
            BucketAdapter adapter = new BucketAdapter(this, buckets);
            mBucketsSpinner.setAdapter(adapter);
            if (selectedIndex != 0) {
                mBucketsSpinner.setSelection(selectedIndex);
            } else {
                this.adapter.setVideos(bucketLoader.getVideosForBucket(buckets.get(0)));
            }
            mBucketsSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans the output file before capture and passes its Uri as EXTRA_OUTPUT. From Android N on,
     * the capture app is also granted read and write access to that Uri. A quality extra of 1 asks
     * for high quality. If no app handles the intent, nothing starts.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (cameraFile != null) {
            FileUtils.scanFile(this, cameraFile.getAbsolutePath());
            Uri cameraFileUri = MediaUtils.getFileUri(cameraFile, this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
        }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, 13);
    }

    /**
     * In multi-select mode, every path goes in the m_paths list. Otherwise only the first path is
     * sent, as a file Uri. VideoToAudio is named as the target only for the toaudio action.
     */
    private void openPaths(String... paths) {
        if (paths != null && paths.length != 0) {
            String action = getIntent().getAction();
            Intent intent = new Intent();
            if (multiSelect) {
                intent.putStringArrayListExtra("m_paths", new ArrayList<>(Arrays.asList(paths)));
            } else {
                intent.setData(Uri.fromFile(new File(paths[0])));
            }
            if ("com.calvoto.bestmp3audioeditor.toaudio".equals(action)) {
                intent.setClass(this, VideoToAudio.class);
            }
            startActivity(intent);
        }
    }

    private boolean hasCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        boolean launchable = intent.resolveActivity(getPackageManager()) != null;
        // Requires both an app that answers the capture intent and the camera hardware feature.
        return launchable && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The column count 3 here must match the grid layout's span count, or the spacing is
        // misapplied.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(this, 3, MediaUtils.dpToPx(this, 3), false);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(gridSpacingItemDecoration);

        mRecyclerView.setAdapter(adapter);
    }

    private VideoListAdapter.ItemClickListener itemClickListener = new VideoListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            MediaItem item = adapter.getVideo(position);
            if (item == null)
                return;
            if (selectLimit == 1) {
                openPaths(item.path);
            } else {
                // The limit is re-read from the settings on every tap in selection mode. Example:
                // with a maximum of 2 and two items chosen, tapping an unchosen third shows the
                // toast, while tapping a chosen one still deselects it.
                selectLimit = !singleProcess ? ConvertService.getMaxProcesses(VideoGallery.this) : -1;
                if (selectLimit > 0 && !adapter.isSelected(item.id) && adapter.getSelectedCount() >= selectLimit) {
                    MediaUtils.showToast(getApplicationContext(), getString(R.string.select_files_limit_msg, selectLimit), true);
                    return;
                }
                boolean selected = adapter.toggleSelection(item.id, item.path);
                ((CheckableFrameLayout) view.findViewById(R.id.check)).setChecked(selected);
                view.findViewById(R.id.active).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                updateNextButton();
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            final MediaItem item = adapter.getVideo(position);
            if (item == null) {
                return false;
            }

            // The click handler below maps positions 0 to 4 to play, music player, share, details
            // and delete, so the array's order must match. hideLastOption drops only the final
            // entry.
            String itemsText[] = getResources().getStringArray((R.array.video_options));

            List<String> itemsList = new ArrayList<>(Arrays.asList(itemsText));
            if (AppConfig.hideLastOption) {
                itemsList.remove(itemsList.size() - 1);
            }
            final Context context = VideoGallery.this;
            new AlertDialog.Builder(context)
                    .setItems(itemsList.toArray(new String[]{}), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                VideoPlayer.launch(context, item.path, null);
                            } else if (which == 1) {
                                MusicPlayer.showPlayer(VideoGallery.this, item.path);
                            } else if (which == 2) {
                                MediaUtils.shareFilesByPath(VideoGallery.this, MediaUtils.videoPrefix, item.path);
                            } else if (which == 3) {
                                com.calvoto.bestmp3audioeditor.dialog.MediaInfoDialog.show(VideoGallery.this, item.path, getString(R.string.details));
                            } else if (which == 4) {
                                DeleteFileActivity.startDeletion(VideoGallery.this, false, item.path);
                            }
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    };

    /**
     * Displays each bucket's name in two layouts: a header layout for the closed spinner and a
     * drop-down row for the open list.
     */
    private class BucketAdapter extends ArrayAdapter<Bucket> {

        private LayoutInflater inflater;

        private BucketAdapter(Context context, List<Bucket> buckets) {
            // Resource ids 0 are passed because both view methods inflate their own layouts.
            super(context, 0, 0, buckets);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, and inflates only otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toolbar_spinner_drop_down_item, parent, false);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            Bucket bucket = getItem(position);
            if (bucket != null && textView != null) {
                textView.setText(bucket.name);
            }
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same as the drop-down case, but with the header layout shown in the toolbar.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toolbar_spinner_header_item, parent, false);
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            Bucket bucket = getItem(position);
            if (bucket != null && textView != null) {
                textView.setText(bucket.name);
            }
            return convertView;
        }
    }
}
