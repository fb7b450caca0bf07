/*
 * Confirms with the user, then deletes the paths given in the "path_list" extra, and also removes
 * their MediaRecords rows when "delete_from_db" is true. onCreate reads the extras and shows a
 * confirmation. performDelete checks whether any existing file on an external SD card lacks a
 * writable persisted tree grant; if so, it asks the user to pick the volume with
 * ACTION_OPEN_DOCUMENT_TREE before deleting. Otherwise DeleteTask deletes off the UI thread behind
 * a spinner. The outcome goes out through setResult and, on finish, to a static ResultCallback as
 * a Message holding resultCode and the paths. That callback is cleared on every finish, so it must
 * be set again before each launch.
 */
package com.calvoto.bestmp3audioeditor.activity;

import app.media.FileUtils;
import app.media.MediaUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.database.MediaRecords;

import java.io.File;
import java.util.List;

import base.BaseActivity;

public class DeleteFileActivity extends BaseActivity {

    /**
     * Receives the outcome from finish: msg.what holds the last result code and msg.obj holds the
     * String[] of paths, which may be null.
     */
    public interface ResultCallback {
        void onResult(Message msg);
    }

    /**
     * Static so a caller can set it before the activity exists. finish clears it after one use.
     */
    private static ResultCallback callback;

    /**
     * Deletes the paths on a background thread, then reports the result and finishes on the UI
     * thread.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Integer[]> {

        /**
         * Any earlier spinner is dismissed first so only one is shown. show is skipped when the
         * activity is finishing or destroyed, to avoid attaching a window to a dead activity.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                MediaUtils.dismissDialog(DeleteFileActivity.this, progressDialog);
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(DeleteFileActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.deleting));
            progressDialog.setCancelable(false);
            progressDialog.setTitle(null);
            if (!isFinishing() && !isDestroyed()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Integer[] counts) {
            super.onPostExecute(counts);

            if (isCancelled()) {
                return;
            }

            if (progressDialog != null) {
                MediaUtils.dismissDialog(DeleteFileActivity.this, progressDialog);
                progressDialog = null;
            }

            // With one path, success means counts[0] == 1. Example: the file exists and is
            // deleted, so counts[0] = 1 and the result is RESULT_OK. If the file is missing and
            // delete_from_db is false, counts[0] = 0 and the result is RESULT_CANCELED. With
            // several paths the result is RESULT_OK whatever the counts.
            if (paths.length == 1) {
                if (counts[0] == 1) {
                    MediaUtils.showToastResource(getApplicationContext(), R.string.deleted, true);
                    // putExtra changes the activity's own intent, which is then returned as the
                    // result data together with the paths.
                    setResultWithIntent(Activity.RESULT_OK, getIntent().putExtra("EXTRA_PATHS", paths));
                } else {
                    setResultWithIntent(Activity.RESULT_CANCELED, getIntent().putExtra("EXTRA_PATHS", paths));
                }
                finish();
            } else {
                MediaUtils.showToastResource(getApplicationContext(), R.string.done, true);
                setResultWithIntent(Activity.RESULT_OK, getIntent().putExtra("EXTRA_PATHS", paths));
                finish();
            }
        }

        @Override
        protected Integer[] doInBackground(Void... voids) {
            // [0]: removed entries, [1]: existing files processed
            Integer[] counts = {0, 0};

            if (isCancelled()) {
                return counts;
            }

            // An existing file counts as processed even if deleting it fails. A missing file
            // counts as removed only when its database row is deleted. Empty paths are skipped
            // entirely.
            for (String path : paths) {
                if (isCancelled()) {
                    break;
                }

                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    // This resolves to the static deleteFile(Context, String) below, not
                    // Context.deleteFile(String).
                    if (deleteFile(DeleteFileActivity.this, path)) {
                        if (deleteFromDb) {
                            // The row is removed only after the file is gone, so a failed delete
                            // keeps its record.
                            database.deleteByPath(path);
                        }
                        counts[0]++;
                    }
                    counts[1]++;
                } else if (!TextUtils.isEmpty(path)) {
                    if (deleteFromDb) {
                        database.deleteByPath(path);
                        counts[0]++;
                    }
                }
            }
            return counts;
        }
    }

    private AlertDialog dialog;
    private ProgressDialog progressDialog;

    private String[] paths;
    /**
     * The last code passed to setResultWithIntent. finish forwards it to the callback as msg.what.
     */
    private int resultCode;
    private boolean deleteFromDb;
    private MediaRecords database;

    /**
     * Kept so onDestroy can cancel a deletion that is still running.
     */
    private DeleteTask deleteTask;

    /**
     * Before Lollipop this always returns true. Paths under the primary external storage directory
     * count as writable directly. Any other path needs the stored tree URI to still appear among
     * the persisted permissions with write access, and FileUtils.canWriteToTree must then succeed
     * for it.
     */
    private boolean canWriteToUri(Uri uri) {
        if (!FileUtils.isLollipopOrLater()) {
            return true;
        }
        String path = FileUtils.getPathFromUri(this, uri);
        if (!TextUtils.isEmpty(path) && path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
            return true;
        }

        String treeUri = FileUtils.getTreeUri(this);
        if (TextUtils.isEmpty(treeUri)) {
            return false;
        }

        List<UriPermission> list = getContentResolver().getPersistedUriPermissions();
        if (list.isEmpty()) {
            return false;
        }

        // The stored tree URI must still be persisted with write access
        for (UriPermission perm : list) {
            // Only the persisted entry whose URI string equals the stored tree URI, with write
            // permission, is tested. Other entries are skipped.
            if (perm == null
                    || perm.getUri() == null
                    || !perm.getUri().toString().equals(treeUri)
                    || !perm.isWritePermission()) {
                continue;
            }

            if (FileUtils.canWriteToTree(this, treeUri)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Wraps the single path in an array so onCreate reads the same "path_list" extra that
     * startDeletion uses.
     */
    public static void startForResult(Activity activity, boolean deleteFromDb, String path, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DeleteFileActivity.class)
                .putExtra("path_list", new String[]{path})
                .putExtra("delete_from_db", deleteFromDb), requestCode);
    }

    private void showGrantPermissionDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.grant_sdcard_wirte_permission_alert, null);
        TextView tvMsg = layout.findViewById(R.id.msg);
        // The count picks the plural form and is also the format argument. With 3 paths, the
        // "other" form is shown with 3 in it.
        tvMsg.setText(getResources().getQuantityString(R.plurals.grant_sdcard_write_perm_msg, paths.length, paths.length));
        Button btnOk = layout.findViewById(R.id.ok);
        Button btnCancel = layout.findViewById(R.id.cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is left open, so the user can tap OK again if the chosen folder is
                // rejected.
                requestSdCardAccess();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultWithIntent(Activity.RESULT_CANCELED, getIntent());
                finish();
            }
        });

        if (!isFinishing()) {
            dialog = new AlertDialog.Builder(this)
                    .setView(layout)
                    .setTitle(R.string.grant_sdcard_write_perm_title)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            setResultWithIntent(Activity.RESULT_CANCELED, getIntent());
                            finish();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Replaces any earlier callback. It must be called before each launch, because finish clears
     * it.
     */
    public static void setFinishCallback(ResultCallback result) {
        callback = result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestSdCardAccess() {
        try {
            // Request code 1 is the one onActivityResult checks for the tree pick.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the tree picker, the run ends as canceled.
            setResultWithIntent(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    /**
     * Keeps the resultCode field in step with setResult, so the callback in finish reports the
     * same code the caller receives.
     */
    private void setResultWithIntent(int resultCode, Intent intent) {
        this.resultCode = resultCode;
        setResult(resultCode, intent);
    }

    /**
     * Starts without a request code, so the outcome reaches the caller only through the static
     * callback.
     */
    public static void startDeletion(Context context, boolean deleteFromDb, String... paths) {
        context.startActivity(new Intent(context, DeleteFileActivity.class)
                .putExtra("path_list", paths)
                .putExtra("delete_from_db", deleteFromDb));
    }

    /**
     * Only RUNNING counts, so a task that is pending or finished is not cancelled in onDestroy.
     */
    private boolean isTaskRunning() {
        return deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * An empty or already missing path counts as success. After a successful delete,
     * FileUtils.scanFile is called for the path.
     */
    public static boolean deleteFile(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return true;
        } else if (FileUtils.deleteFile(context, new File(path))) {
            FileUtils.scanFile(context, path);
            return true;
        }
        return false;
    }

    private void showDeleteConfirmation() {
        if (!isFinishing()) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getQuantityString(R.plurals.delete_file_alert_msg, paths.length, paths.length))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Deletion, and the grant check that comes first, starts only from
                            // this button. Cancel, back and dismiss all finish as RESULT_CANCELED.
                            performDelete();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            setResultWithIntent(Activity.RESULT_CANCELED, getIntent());
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            setResultWithIntent(Activity.RESULT_CANCELED, getIntent());
                            finish();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * When fragment is null or fragment.getActivity() returns null, nothing is started and no result will
     * arrive.
     */
    public static void startFromFragment(Fragment fragment, boolean deleteFromDb, String path, int requestCode) {
        if (fragment != null && fragment.getActivity() != null) {
            // The result is delivered to the fragment's own onActivityResult with requestCode.
            fragment.startActivityForResult(new Intent(fragment.getActivity(), DeleteFileActivity.class)
                            .putExtra("path_list", new String[]{path})
                            .putExtra("delete_from_db", deleteFromDb),
                    requestCode);
        }
    }

    /**
     * Runs on every exit path, including cancel, a missing path list and a failed grant, so the
     * callback always hears about the end exactly once.
     */
    @Override
    public void finish() {
        if (callback != null) {
            Message msg = new Message();
            msg.what = resultCode;
            msg.obj = paths;
            callback.onResult(msg);
        }
        callback = null;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    final Uri treeUri = data.getData();
                    // Only the root of a non-primary storage volume is accepted
                    if (treeUri.getPath().endsWith(":") && !treeUri.getPath().contains("primary")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // The grant is persisted so it lasts across restarts. commit
                                // writes the preference synchronously, before canWriteToTree
                                // checks the tree.
                                getContentResolver().takePersistableUriPermission(treeUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                                sp.edit().putString("tree_uri", treeUri.toString()).commit();
                            } catch (SecurityException err) {
                                // Without the permission nothing more happens, and the grant
                                // dialog stays up.
                                return;
                            }

                            // If the tree still is not writable, nothing happens and the user
                            // stays on the grant dialog.
                            if (FileUtils.canWriteToTree(this, treeUri.toString())) {
                                if (dialog != null) {
                                    MediaUtils.dismissDialog(this, dialog);
                                }
                                deleteTask = new DeleteTask();
                                deleteTask.execute();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The transparent status bar and background leave the previous screen visible, so only the
        // dialogs appear.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        database = new MediaRecords(this);
        paths = getIntent().getStringArrayExtra("path_list");
        deleteFromDb = getIntent().getBooleanExtra("delete_from_db", false);
        // Defaults to canceled, so any finish before deletion reports RESULT_CANCELED.
        setResultWithIntent(Activity.RESULT_CANCELED, getIntent());
        // A missing or empty path list finishes at once as RESULT_OK, without a dialog.
        if (paths == null || paths.length == 0) {
            setResultWithIntent(RESULT_OK, getIntent());
            finish();
            return;
        }

        showDeleteConfirmation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed directly: MediaUtils.dismissDialog leaves a destroyed activity's dialogs alone.
        if (dialog != null) {
            dialog.dismiss();
        }

        // cancel(true) interrupts the worker, but the loop checks isCancelled only between paths.
        // The file being deleted at that moment may still go.
        if (isTaskRunning()) {
            deleteTask.cancel(true);
            deleteTask = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The list is checked again for empty input, then either the deletion starts or the user is
     * asked for an SD card grant first.
     */
    public void performDelete() {
        if (paths == null || paths.length == 0) {
            setResultWithIntent(RESULT_OK, getIntent());
            finish();
            return;
        }

        boolean needsGrant = false;

        boolean isKitKatLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // Files on an external SD card need a writable tree grant first
        for (String path : paths) {
            // Empty or missing paths are not checked. One path that lacks a grant is enough to
            // stop scanning and ask. On KitKat, canWriteToUri returns true, so the grant flow only
            // happens from Lollipop on.
            if (!TextUtils.isEmpty(path) && new File(path).exists() && isKitKatLater) {
                if (FileUtils.isOnExtSdCard(this, new File(path))) {
                    if (!canWriteToUri(Uri.fromFile(new File(path)))) {
                        needsGrant = true;
                        break;
                    }
                }
            }
        }

        if (!needsGrant) {
            deleteTask = new DeleteTask();
            deleteTask.execute();
        } else if (isKitKatLater) {
            showGrantPermissionDialog();
        }

    }
}
