/*
 * Lets the user pick a folder and returns it to the caller as the activity result. onStorageReady
 * takes the start path from the "path" extra, or "/" when the extra is absent, and shows it in the
 * toolbar. It then shows FolderChooserFragment in files_host, asking for storage permission first
 * if it is missing. The fragment reports each directory it enters through onDirectoryChanged,
 * which refreshes the toolbar. It reports the final choice through onFolderSelected, and
 * finishWithResult turns that into RESULT_OK with a file Uri, or into RESULT_CANCELED when no
 * folder is given.
 */
package com.calvoto.bestmp3audioeditor.folderchooser;

import app.media.FileUtils;

import app.media.AppPreferences;
import app.media.MediaUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.activity.BaseToolbarActivity;
import com.calvoto.bestmp3audioeditor.activity.PermissionsRequestActivity;

import java.io.File;

import androidx.appcompat.app.ActionBar;

public class FileChooserActivity extends BaseToolbarActivity implements FolderChooserFragment.Callbacks {

  /**
   * Directory the toolbar shows. It is set in onStorageReady and then follows the fragment through
   * onDirectoryChanged.
   */
  private String currentPath;
  private FragmentManager fragmentManager;


  public static Intent createIntent(Context context,String path) {
    // An empty path is stored as null, so onStorageReady falls back to "/".
    return new Intent(context, FileChooserActivity.class).putExtra("path",TextUtils.isEmpty(path) ? null : path);
  }

  /**
   * The root has no parent, so "/" becomes the title with no subtitle. Otherwise
   * "/storage/emulated/0/Music" gives the title "Music" and the subtitle "/storage/emulated/0/".
   * The slash is added only when the parent path lacks one, so a parent of "/" is not shown as
   * "//".
   */
  private void updatePathDisplay(){
    File currentFile=new File(currentPath);
    File parentFile = currentFile.getParentFile();
    if (parentFile == null) {
      setToolbarTitle(currentFile.getAbsolutePath());
      setToolbarSubtitle(null);
    } else {
      setToolbarTitle(currentFile.getName());
      String parentPath = parentFile.getAbsolutePath();
      if (!parentPath.endsWith("/")) {
        parentPath = parentPath + "/";
      }
      setToolbarSubtitle(parentPath);
    }
  }

  private void showChooserFragment(){
    // When FileUtils.resolveDirectory gives null for the path, no chooser is shown; the user sees
    // an error toast and the activity finishes as canceled.
    if (FileUtils.resolveDirectory(currentPath) == null) {
      MediaUtils.showToastResource(getApplicationContext(), R.string.select_folder_an_error_occurred, true);
      finishWithResult(null);
      return;
    }
    FolderChooserFragment fragment = FolderChooserFragment.newInstance(currentPath);
    // replace swaps out any fragment already in files_host instead of stacking a second chooser on
    // top of it.
    fragmentManager.beginTransaction().replace(R.id.files_host, fragment).commit();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // 102 is the request code passed to requestStoragePermissions in onStorageReady.
      case 102:
        // Permission granted leads to the chooser; refusal shows a toast and cancels.
        if (resultCode == RESULT_OK) {
          showChooserFragment();
        } else {
          MediaUtils.showToast(getApplicationContext(), getString(R.string.permission_storage_not_granted), true);
          finishWithResult(null);
        }
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finishWithResult(null);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  /**
   * A non-null folder is saved as the output folder preference and returned as a file Uri with
   * RESULT_OK. Null covers the home button, a refused permission and a bad start path, and
   * finishes with RESULT_CANCELED.
   */
  public void finishWithResult(File file) {
    if (file != null) {
      AppPreferences.setOutputFolder(file.getAbsolutePath());
      Uri uri= Uri.fromFile(file);
      setResult(RESULT_OK, new Intent().setData(uri));
      finish();
    } else {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public void onDirectoryChanged(File newDir) {
    // A null directory shows an error toast. A path that is not a directory is ignored, so the
    // toolbar keeps showing the last valid directory.
    if (newDir != null) {
      if(newDir.isDirectory()){
        currentPath=newDir.getAbsolutePath();
        updatePathDisplay();
      }
    } else {
      Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onStorageReady(Bundle savedInstanceState) {
    setContentView(R.layout.activity_folder_chooser);
    Intent intent= getIntent();
    currentPath="/";
    if(intent!=null){
      if(intent.getStringExtra("path")!=null){
        currentPath=intent.getStringExtra("path");
      }
    }
    fragmentManager = getSupportFragmentManager();
    updatePathDisplay();
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeButtonEnabled(true);
    }
    if (!PermissionsRequestActivity.hasStoragePermissions(this)) {
      PermissionsRequestActivity.requestStoragePermissions(this,new String[]{
          getString(R.string.permission_storage_need_select_folder),
          getString(R.string.permission_storage_need_select_folder_settings)
      },
      102);
    } else {
      showChooserFragment();
    }
  }

  @Override
  public void onFolderSelected(File directory) {
    finishWithResult(directory);
  }
}
