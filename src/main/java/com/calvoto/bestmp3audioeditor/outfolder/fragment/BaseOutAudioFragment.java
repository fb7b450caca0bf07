/*
 * Lists the audio files found directly inside the directories a subclass supplies and lets the
 * user play, cut, rename, share or delete them, or set them as ringtone or notification. Loading
 * runs through a LoaderManager loader keyed by a per-instance id. The first onResume starts it,
 * and swipe-refresh, deletions, matching media broadcasts and reloadFiles restart it.
 * initialLoadPending stays true until the first reload is issued, and until then the broadcast
 * receiver and applySortMode do nothing. Long clicks open a contextual action mode for
 * multi-selection, and the click listener, the action mode callback and onLoadFinished keep the
 * adapter's selection, the bar's title and its closing in step.
 */
package com.calvoto.bestmp3audioeditor.outfolder.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.ConvertService;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.AudioCutterActivity;
import com.calvoto.bestmp3audioeditor.activity.DeleteFileActivity;
import com.calvoto.bestmp3audioeditor.activity.PermissionsRequestActivity;
import com.calvoto.bestmp3audioeditor.database.MediaRecords;
import com.calvoto.bestmp3audioeditor.dialog.MediaInfoDialog;
import com.calvoto.bestmp3audioeditor.dialog.MusicPlayer;
import com.calvoto.bestmp3audioeditor.outfolder.activity.OutFolderActivity;
import com.calvoto.bestmp3audioeditor.outfolder.adapter.OutAudioAdapter;
import com.calvoto.bestmp3audioeditor.widget.FixedKeyboardEditText;

import app.media.DebouncedClickListener;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;
import androidx.core.content.ContextCompat;
import app.filecache.ComparatorFactory;
import app.filecache.FileWatchLoader;

import config.AppConfig;
import app.media.FileUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import base.BaseActivity;

import model.AudioItem;
import model.FileItem;

import log.Logger;

import androidx.appcompat.view.ActionMode;

import ui.drag.ViewDragCallback;

import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class BaseOutAudioFragment extends Fragment {

    /**
     * Shared by all instances and only read and advanced inside nextId while holding LOCK.
     */
    private static int idCounter = 0;
    private static final Object LOCK = new Object();

    static {
        // Result unused; only advances the framework's view id counter
        View.generateViewId();
    }

    /**
     * Extensions without a leading dot, joined into extensionPattern in onCreate; onCreate reads
     * the array's length, so it must not be null.
     */
    protected abstract String[] getSupportedExtensions();
    /**
     * Read each time a new AudioFileLoader is created, so every reload uses the current value.
     */
    protected abstract File[] getOutputFiles();
    /**
     * When this returns null, onCreateView hides the empty-state button that starts a new task.
     */
    protected abstract Intent getLaunchIntent();

    /**
     * The context the new-task intents are built with; null while detached.
     */
    protected Context getHostContext() {
        return getContext();
    }
    /**
     * Set once per instance in onCreate and used as the loader id in reloadTracks.
     */
    int uniqueId;
    Pattern extensionPattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The counter starts at 0 and is pre-incremented, so the first fragment created gets 1.
        this.uniqueId = nextId();

        //Create the Regex pattern, this is used to verify if the file ends with an extension
        String[] extensions = getSupportedExtensions();
        int size = extensions.length;
        String extensionExpression = "";
        // Joins with '|' after every entry but the last, e.g. {"mp3", "wav"} gives "mp3|wav"; an
        // empty array leaves an empty alternation.
        for (int i = 0; i < size; i++) {
            String ext = extensions[i];
            if (i != size - 1)
                extensionExpression += (ext + "|");
            else
                extensionExpression += ext;
        }
        // With "mp3|wav" the pattern becomes ([^\s](\.(?i)(mp3|wav))$): a non-space character, a
        // dot and one of the extensions in any case, at the end. "a.MP3" matches, but ".mp3" does
        // not because nothing precedes the dot.
        String regex = "([^\\s](\\.(?i)(" + "$EXTENSIONS" + "))$)";
        regex = regex.replace("$EXTENSIONS", extensionExpression);
        // MULTILINE lets $ match at any line end, not only at the end of the whole input.
        extensionPattern = Pattern.compile(regex, Pattern.MULTILINE);
    }

    /**
     * Synchronized so that two fragments created on different threads never get the same id.
     */
    private static int nextId() {
        int newId;
        synchronized (LOCK) {
            newId = ++idCounter;
        }
        return newId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    MediaRecords database;
    @BindView(R.id.recycler_view)
    RecyclerView mRecycler;
    @BindView(R.id.no_data)
    LinearLayout mNoTasks;
    @BindView(R.id.spinner_loading)
    ProgressBar mLoadingSpinner;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefresh;
    OutAudioAdapter adapter;

    private NewMediaReceiver receiver;
    private boolean finishActionModeOnResume;

    private boolean initialLoadPending = true;

    AudioItem selectedTrack;
    private ActionMode actionMode;
    private final IntentFilter newMediaFilter = new IntentFilter("com.calvoto.bestmp3audioeditor.newmedia");
    /**
     * Callbacks for the loader that reloadTracks restarts; LoaderManager delivers them on the main
     * thread, so they may touch views.
     */
    private LoaderManager.LoaderCallbacks<List<AudioItem>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<AudioItem>>() {
        @Override
        public AsyncTaskLoader<List<AudioItem>> onCreateLoader(int id, Bundle args) {
            // Hides the empty-state view while loading; onLoadFinished decides whether to show it
            // again.
            mNoTasks.setVisibility(View.INVISIBLE);
            return new AudioFileLoader(getActivity(),
                    getOutputFiles(),
                    extensionPattern);
        }

        @Override
        public void onLoadFinished(Loader<List<AudioItem>> loader, List<AudioItem> data) {
            mLoadingSpinner.setVisibility(View.INVISIBLE);
            // Sorts with the host's sortMode, with the host cast to OutFolderActivity, or with
            // mode 0 when detached; lists of 0 or 1 items are left as they are.
            if (data != null && data.size() > 1) {
                java.util.Collections.sort(data, ComparatorFactory.createComparator((getActivity() != null) ? ((OutFolderActivity) getActivity()).sortMode : 0));
            }
            adapter.setItems(data);
            mRecycler.setVisibility(View.VISIBLE);
            mNoTasks.setVisibility(((data == null) || (data.isEmpty())) ? View.VISIBLE : View.INVISIBLE);

            // Stops the refresh indicator, whether or not this load came from a swipe.
            mSwipeRefresh.setRefreshing(false);

            // The selection may have shrunk, e.g. after selected files were deleted. A count of 0
            // ends the action mode; otherwise the title shows the count and invalidate re-runs
            // onPrepareActionMode.
            if (actionMode != null) {
                int count = adapter.getSelectedCount();
                if (count == 0) {
                    actionMode.finish();
                } else {
                    actionMode.setTitle(String.valueOf(count));
                    actionMode.invalidate();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AudioItem>> loader) {
        }
    };
    /**
     * Drives the contextual bar opened by long-press selection; the actionMode field tracks its
     * lifetime.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (adapter == null) {
                return true;
            }
            MenuItem selectAll = menu.findItem(R.id.action_select_all);
            // Hides Select all once everything is selected; each invalidate() call re-runs this
            // check.
            if (adapter.isAllSelected()) {
                selectAll.setVisible(false);
            } else {
                selectAll.setVisible(true);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores colorPrimaryDark to the status bar when the bar closes.
            updateStatusBarColor();
            if (adapter != null) {
                // Clearing the selection and nulling actionMode lets the next long click start a
                // fresh mode. finish() calls from onLoadFinished, onPause and reloadFiles all end
                // up here.
                adapter.clearSelection();
            }
            actionMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (getActivity() == null) {
                return false;
            }
            getActivity().getMenuInflater().inflate(R.menu.out_folder_action_mode_menu, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_share) {
                if (adapter != null) {
                    List<String> paths = adapter.getSelectedPaths();
                    MediaUtils.shareFilesByPath(getActivity(), MediaUtils.audioPrefix, paths.toArray(new String[0]));
                    // The share screen pauses this fragment, and onPause sees the flag and closes
                    // the mode then.
                    finishActionModeOnResume = true;
                }
            } else if (item.getItemId() == R.id.action_delete) {
                if (adapter != null && getActivity() != null) {
                    List<String> paths = adapter.getSelectedPaths();
                    // The callback is set statically on DeleteFileActivity and reloads the list
                    // when it is called, whatever the message holds.
                    DeleteFileActivity.setFinishCallback(new DeleteFileActivity.ResultCallback() {
                        @Override
                        public void onResult(Message msg) {
                            reloadTracks();
                        }
                    });
                    DeleteFileActivity.startDeletion(
                            getActivity(), true, paths.toArray(new String[0]));
                }
            } else if (item.getItemId() == R.id.action_select_all) {
                if (adapter != null) {
                    // Pressing Select all when everything is already selected ends the mode, and
                    // onDestroyActionMode then clears the selection.
                    if (adapter.isAllSelected()) {
                        mode.finish();
                    } else {
                        adapter.setAllSelected(true);
                        mode.setTitle(String.valueOf(adapter.getSelectedCount()));
                        mode.invalidate();
                    }
                }
            }
            // Returns true for every item, handled or not.
            return true;
        }
    };

    /**
     * onItemLongClick toggles an item's selection, onItemClick either toggles or opens the item, and
     * onMoreClick opens the per-item menu.
     */
    private ViewDragCallback itemClickListener = new ViewDragCallback() {
        @Override
        public boolean onItemLongClick(View view, int position) {
            FileItem item = adapter.getItem(position);
            if (item == null || getActivity() == null) {
                return false;
            }

            // toggleSelection's result drives the row's views directly: when it returns true the
            // check marks show and the more button hides, and when it returns false the reverse.
            if (adapter.toggleSelection(item.path)) {
                view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                view.findViewById(R.id.more).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.more).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
            }
            // The first selection starts the action mode and the last deselection finishes it; in
            // between the title tracks the count. startSupportActionMode returns null when
            // detached, so actionMode is checked again.
            if (adapter.getSelectedCount() == 0 && actionMode != null) {
                actionMode.finish();
            } else {
                if (actionMode == null && adapter.getSelectedCount() > 0) {
                    actionMode = startSupportActionMode(actionModeCallback);
                }
                if (actionMode != null) {
                    actionMode.setTitle(Integer.toString(adapter.getSelectedCount()));
                    actionMode.invalidate();
                }
            }
            return true;
        }

        @Override
        public void onItemClick(View view, int position) {
            FileItem item = adapter.getItem(position);
            if (item != null && getActivity() != null) {
                // While the action mode is open, a tap toggles selection like a long press but
                // leaves the more button as it is.
                if (actionMode != null) {
                    if (adapter.toggleSelection(item.path)) {
                        view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
                    }
                    if (adapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    } else {
                        actionMode.setTitle(Integer.toString(adapter.getSelectedCount()));
                        actionMode.invalidate();
                    }
                } else if (!new File(item.path).exists()) {
                    MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.file_not_exist, true);
                    adapter.removeItem(item.path);
                    database.deleteByPath(item.path);
                } else {
                    MusicPlayer.showPlayer((BaseActivity) getActivity(), item.path);
                }
            }
        }

        @Override
        public boolean onMoreClick(View view, int position) {
            // The per-item menu is disabled during multi-selection, and false is returned.
            if (actionMode != null) {
                return false;
            }
            AudioItem item = adapter.getItem(position);
            showPopupMenu(item, view.findViewById(R.id.popup_anchor));
            return true;
        }
    };

    /**
     * Shows a toast for MediaStoreUtils' result. It is called directly when write-settings access
     * is already granted, or from onActivityResult after the settings screen.
     */
    private void setDefaultNotification(String path) {
        boolean success = MediaStoreUtils.setAsDefaultNotification(getActivity(), path);
        if (success) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.default_notification_success_message, true);
        } else {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_notification, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 and 101 are the request codes that TrackMenuClickListener passes to
        // showSettingsDialog for ringtone and notification. The track comes from selectedTrack; if
        // access is still missing, only a failure toast is shown.
        if (requestCode == 100) {
            if (PermissionsRequestActivity.canWriteSettings(getActivity())) {
                if (selectedTrack != null) {
                    setDefaultRingtone(selectedTrack.path);
                }
            } else {
                if (getActivity() != null) {
                    MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_ringtone, true);
                }
            }
        } else if (requestCode == 101) {
            if (PermissionsRequestActivity.canWriteSettings(getActivity())) {
                if (selectedTrack != null) {
                    setDefaultNotification(selectedTrack.path);
                }
            } else {
                if (getActivity() != null) {
                    MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_notification, true);
                }
            }
        }
    }

    /**
     * Handles the popup menu of one track, captured when showPopupMenu builds the menu.
     */
    private class TrackMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        private AudioItem track;

        private TrackMenuClickListener(AudioItem track) {
            this.track = track;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            FragmentActivity context = getActivity();
            if (context == null || track == null) {
                return false;
            }
            // Stored before the switch so that onActivityResult and RenameClickListener can still
            // reach this track after the settings screen or the rename dialog.
            selectedTrack = track;

            switch (menuItem.getItemId()) {
                case R.id.action_play:
                    MusicPlayer.showPlayer((BaseActivity) context, track.path);
                    break;
                case R.id.action_default_ringtone:
                    if (PermissionsRequestActivity.canWriteSettings(context)) {
                        setDefaultRingtone(track.path);
                    } else {
                        showSettingsDialog(getString(R.string.msg_you_need_write_ringtone_settings), 100);
                    }
                    break;
                case R.id.action_cut:
                    // The cutter receives the plain file path parsed as a Uri, which has no
                    // scheme.
                    startActivity(new Intent(context, AudioCutterActivity.class)
                            .setData(Uri.parse(track.path)));
                    break;
                case R.id.action_default_notification:
                    if (PermissionsRequestActivity.canWriteSettings(context)) {
                        setDefaultNotification(track.path);
                    } else {
                        showSettingsDialog(getString(R.string.msg_you_need_write_notification_settings), 101);
                    }
                    break;
                case R.id.action_info:
                    MediaInfoDialog.show((BaseActivity) context, track.path, getString(R.string.more_info));
                    break;
                case R.id.action_rename:
                    showRenameDialog(track.path);
                    break;
                case R.id.action_share:
                    MediaUtils.shareFilesByPath(context, MediaUtils.audioPrefix, track.path);
                    break;
                case R.id.action_delete:
                    // As with multi-delete, the list is reloaded once DeleteFileActivity calls
                    // back.
                    DeleteFileActivity.setFinishCallback(new DeleteFileActivity.ResultCallback() {
                        @Override
                        public void onResult(Message msg) {
                            reloadTracks();
                        }
                    });
                    DeleteFileActivity.startDeletion(
                            context, true, track.path);
                    break;
            }
            return true;
        }
    }

    /**
     * Clears initialLoadPending before restarting, so the receiver and applySortMode start acting.
     * While detached it returns early and the flag stays set, so the next onResume tries again.
     */
    private void reloadTracks() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        initialLoadPending = false;
        // restartLoader drops any loader with this id and calls onCreateLoader again, so each
        // reload builds a new AudioFileLoader.
        LoaderManager.getInstance(this).restartLoader(
                uniqueId,
                null,
                loaderCallbacks);
    }

    /**
     * Builds AudioItems on a background thread from the regular files directly inside each
     * directory that getFiles() returns; subdirectories are not searched.
     */
    private static class AudioFileLoader extends FileWatchLoader<List<AudioItem>> {

        private final Pattern pattern;

        private AudioFileLoader(Context context, File[] outputFiles, Pattern extensionPattern) {
            super(context, outputFiles);
            this.pattern = extensionPattern;
        }

        /**
         * find() searches the whole name, but the pattern ends in $, so only the name's ending
         * decides.
         */
        private boolean matchesName(String name) {
            return pattern.matcher(name).find();
        }

        /**
         * True only while ConvertService is running and its current file has exactly this path, so
         * the file being converted is left out.
         */
        private boolean isConvertingFile(File file) {
            File convertingFile = ConvertService.getCurrentFile();
            return convertingFile != null
                    && ConvertService.isRunning()
                    && TextUtils.equals(file.getPath(), convertingFile.getPath());
        }

        @Override
        public List<AudioItem> loadInBackground() {
            // Start with an empty list
            List<AudioItem> items = new ArrayList<>();

            // Next, iterate over the files
            File[] files = getFiles();
            // An empty result reaches onLoadFinished, which shows the empty state.
            if (files == null || files.length == 0) {
                return items;
            }

            for (File file : files) {
                // Ignore non-directory files
                if (!file.isDirectory()) {
                    continue;
                }

                // listFiles is used only for its filter: accept adds each matching file to items,
                // and the returned array is discarded.
                file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File subFile) {
                        // Checks short-circuit in order. Zero-length files are skipped, and unless
                        // AppConfig.allowAnyAudioFormat is set, the file must also pass
                        // MediaUtils.canWriteFile.
                        boolean isValidMusic =
                                subFile.isFile() // exclude directories
                                        && matchesName(subFile.getName().toLowerCase())
                                        && !isConvertingFile(subFile)
                                        && subFile.length() > 0
                                        && (AppConfig.allowAnyAudioFormat || MediaUtils.canWriteFile(subFile));
                        if (isValidMusic) {
                            AudioItem info = new AudioItem();
                            info.path = subFile.getAbsolutePath();
                            info.name = subFile.getName();
                            info.title = FileUtils.getBaseName(info.path);
                            info.mimeType = FileUtils.getMimeType(subFile.getAbsolutePath());
                            info.size = subFile.length();
                            info.dateModified = subFile.lastModified();
                            // Length in ms as the project's ffmpeg reads it; 0 when unreadable.
                            InfoGrabber.MediaInfo mediaInfo = InfoGrabber.from(subFile);
                            // Adding 0.5 before the cast rounds to the nearest millisecond, e.g.
                            // 2.0006 s gives 2000.6 + 0.5 = 2001.1, cast to 2001.
                            info.duration = mediaInfo != null ? (long) (mediaInfo.getDuration() * 1000 + 0.5) : 0;
                            info.extension = FileUtils.getExtension(subFile.getAbsolutePath());
                            // Drops the first character of a non-empty extension, e.g. ".mp3"
                            // becomes "mp3".
                            if (info.extension.length() > 0) {
                                info.extension = info.extension.substring(1);
                            }
                            items.add(info);
                        }
                        return isValidMusic;
                    }
                });
            }

            return items;
        }
    }

    /**
     * The ringtone counterpart of setDefaultNotification, with the same toast on success or
     * failure.
     */
    private void setDefaultRingtone(String path) {
        boolean success = MediaStoreUtils.setAsDefaultRingtone(getActivity(), path);
        if (success) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.default_ringtone_success_message, true);
        } else {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.failed_set_default_ringtone, true);
        }
    }

    private void showPopupMenu(AudioItem selectedTrack, View view) {
        if (selectedTrack == null || view == null || getActivity() == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.out_folder_audio_options);
        // Ringtone and notification entries are offered only for paths that
        // MediaStoreUtils.isSupportedAudio accepts.
        boolean visible = MediaStoreUtils.isSupportedAudio(selectedTrack.path);
        popup.getMenu().findItem(R.id.action_default_notification).setVisible(visible);
        popup.getMenu().findItem(R.id.action_default_ringtone).setVisible(visible);
        popup.setOnMenuItemClickListener(new TrackMenuClickListener(selectedTrack));
        popup.show();
    }

    /**
     * The positive button gets no listener here. RenameDialogListener installs one once the dialog
     * is shown, so a clash with an existing name can keep the dialog open.
     */
    private void showRenameDialog(String file) {
        final Activity context = getActivity();
        if (context == null) {
            return;
        }
        // Name and extension are split so the user edits only the base name, and
        // RenameClickListener appends the extension back.
        final String extension = FileUtils.getExtension(file);
        String name = FileUtils.getBaseName(file);
        final File originalFile = new File(file);
        final File parentDir = originalFile.getParentFile();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.rename_file_view, null);
        final FixedKeyboardEditText nameInput = (FixedKeyboardEditText) dialogView.findViewById(R.id.name);
        nameInput.setText(name);
        nameInput.requestFocusAndShowKeyboard();

        final Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rename)
                .setView(dialogView)
                .setPositiveButton(R.string.rename, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setCancelable(true)
                .create();
        dialog.setOnShowListener(new RenameDialogListener(BaseOutAudioFragment.this, nameInput, name, parentDir, extension, context, originalFile));
        // The dialog is not shown while the host activity is finishing.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Explains why write-settings access is needed and opens the system screen for it; requestCode
     * comes back to onActivityResult.
     */
    public void showSettingsDialog(String text, final int requestCode) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setMessage(text)
                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MediaUtils.openWriteSettingsForFragment(BaseOutAudioFragment.this, requestCode);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(true).create().show();
    }

    /**
     * Compared with the media_type extra of incoming newmedia broadcasts to decide whether to
     * reload.
     */
    protected abstract int getMediaType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.output_fragment_template, container, false);
        // ButterKnife fills the @BindView fields here, so they stay null until onCreateView runs.
        ButterKnife.bind(this, returnView);

        // Used to drop records of missing files, and by RenameClickListener to update renamed
        // paths.
        database = new MediaRecords(getActivity());

        adapter = new OutAudioAdapter(getActivity());
        adapter.setItemClickListener(itemClickListener);

        if (getActivity() != null) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            mRecycler.setHasFixedSize(true);
            mRecycler.setLayoutManager(mLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    getActivity(),
                    mLayoutManager.getOrientation());
            Drawable inset = ContextCompat.getDrawable(getActivity(), R.drawable.outfolder_inset_audio_divider);
            if (inset != null) {
                dividerItemDecoration.setDrawable(inset);
            }
            mRecycler.addItemDecoration(dividerItemDecoration);

            mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        }

        // Stays visible until the first onLoadFinished hides it.
        mLoadingSpinner.setVisibility(View.VISIBLE);
        mRecycler.setAdapter(adapter);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTracks();
            }
        });
        mNoTasks.findViewById(R.id.start_new_task).setVisibility(
                ((getLaunchIntent() == null)
                        ? View.GONE
                        : View.VISIBLE)
        );
        mNoTasks.findViewById(R.id.start_new_task).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // getLaunchIntent is called again on each click rather than cached.
                startActivity(getLaunchIntent());
            }
        });

        return returnView;
    }

    @Override
    public void onDestroyView() {
        // The receiver created in onResume lives until here, across pause and resume. It is nulled
        // so the next onResume registers a new one.
        super.onDestroyView();
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    public void updateStatusBarColor() {
        // Does nothing below API 21, where Window.setStatusBarColor does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Window window = getActivity().getWindow();
        if (window != null) {
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a share from the action mode sets the flag; the mode is closed when the share
        // screen pauses this fragment.
        if (finishActionModeOnResume) {
            if (actionMode != null) {
                actionMode.finish();
            }
            finishActionModeOnResume = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume, so only a share made after this point closes the mode.
        finishActionModeOnResume = false;
        if (receiver == null) {
            receiver = new NewMediaReceiver(getActivity());
        }
        // Only a resume with the first load still pending reloads; later resumes keep the current
        // list.
        if (initialLoadPending) {
            reloadTracks();
        }
    }

    /**
     * Listens for the app's newmedia broadcast. It registers on the context it is built with and
     * unregisters from that same context.
     */
    private class NewMediaReceiver extends BroadcastReceiver {

        private Context context;

        private NewMediaReceiver(Context context) {
            this.context = context;
            context.registerReceiver(this, newMediaFilter);
        }

        private void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until the first load has been issued.
            if (initialLoadPending) {
                return;
            }
            if (intent == null || !"com.calvoto.bestmp3audioeditor.newmedia".equals(intent.getAction())) {
                return;
            }
            // A missing extra gives -1, which matches only if getMediaType() returns -1.
            int type = intent.getIntExtra("media_type", -1);
            if (getMediaType() == type) {
                Logger.debug("AudBR", "MINE (reload)");
                reloadTracks();
            } else {
                Logger.debug("AudBR", "NOT MINE");
            }
        }
    }

    /**
     * Returns null when detached; otherwise the host is cast to BaseActivity.
     */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        if (getActivity() == null) {
            return null;
        }
        return ((BaseActivity) getActivity()).startSupportActionMode(callback);
    }

    /**
     * Re-sorts the shown items in place instead of reloading. It does nothing before the first
     * load or on an empty list, and uses mode 0 when detached.
     */
    public void applySortMode(int sortMode) {
        if (!initialLoadPending) {
            if (adapter != null && adapter.getItemCount() > 0) {
                java.util.Collections.sort(adapter.getItems(), ComparatorFactory.createComparator((getActivity() == null) ? 0 : sortMode));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Ends any action mode first, which clears the selection through onDestroyActionMode, then
     * restarts the loader.
     */
    public void reloadFiles() {
        if (actionMode != null) {
            actionMode.finish();
        }
        reloadTracks();
    }
}
