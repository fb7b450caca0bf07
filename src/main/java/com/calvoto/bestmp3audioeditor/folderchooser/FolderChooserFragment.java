/*
 * Browses the device's directories and lets the user create a folder or select the current one.
 * currentPath is the single shared state. The up button, a tap on a list row and a successful
 * folder creation each change it and call reloadDirectory. reloadDirectory restarts loader 0, so a
 * new FolderListLoader lists the new path, and reports the directory to the host through
 * Callbacks. onLoadFinished hands the list to FolderFileAdapter and toggles between the list and
 * the empty view. The select menu item checks the folder before calling onFolderSelected.
 */
package com.calvoto.bestmp3audioeditor.folderchooser;

import app.media.FileUtils;

import app.media.MediaUtils;
import util.SimpleTextWatcher;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.widget.FixedKeyboardEditText;

import androidx.loader.content.Loader;

import java.io.File;
import java.util.List;

import app.media.DebouncedClickListener;

public class FolderChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<File>> {

  private FolderFileAdapter adapter;

  private TextView emptyView;

  private ListView listView;
  
  private View upButton;
  
  /**
   * Host activity, cast in onAttach. It is shared with the adapter and receives both navigation
   * and selection events.
   */
  private Callbacks callbacks;
    
  /**
   * Directory being browsed. onCreateLoader, the up button and the create-folder dialog all read
   * it.
   */
  private String currentPath;
  
  /**
   * Used together with the external SD card check, so the SD card messages apply only on KitKat
   * and later.
   */
  private boolean isKitKatOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }
  
  public interface Callbacks {
    
    public void onDirectoryChanged(File newDirectory);
    
    public void onFolderSelected(File folder);
  }

  /**
   * The create button stays disabled until the name has non-blank text. On a successful create the
   * fragment moves into the new folder. On failure the toast depends on whether the current
   * directory is on the external SD card on KitKat or later. The dialog is closed in both cases.
   */
  private void showCreateFolderDialog() {
    if (isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
      View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.create_folder, null);
      final Button createButton = (Button) dialogView.findViewById(R.id.btn_create);
      Button close = (Button)dialogView.findViewById(R.id.btn_cancel);
      final FixedKeyboardEditText folderName = (FixedKeyboardEditText) dialogView.findViewById(R.id.folder_name);
      final AlertDialog dialog = new AlertDialog.Builder(getActivity())
              .setTitle(R.string.create_folder)
              .setView(dialogView)
              .create();
      createButton.setEnabled(false);
                    
      createButton.setOnClickListener(new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View sender) {
          if (getActivity() != null && isAdded() && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            // The typed name is used as entered, untrimmed, as a child of the current directory.
            File newFolder = new File(new File(currentPath),folderName.getText().toString());
            if (FileUtils.createDirectory(newFolder) != null) {
              currentPath = newFolder.getAbsolutePath();
              reloadDirectory();
            } else if (getActivity() != null) {
              if(FileUtils.isOnExtSdCard(getActivity(), new File(currentPath)) && isKitKatOrLater()){
                MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_create_folder_sdcard_msg, true);
              }else{
                MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_create_folder, true);
              }
            }
            MediaUtils.dismissDialog(getActivity(), dialog);
          }
        }
      });
      close.setOnClickListener(new DebouncedClickListener() {
                
        @Override
        public void onDebouncedClick(View sender) {
          MediaUtils.dismissDialog(getActivity(), dialog);
        }
      });
      folderName.addTextChangedListener(new SimpleTextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // A name such as "   " trims to empty and keeps the button disabled; " a" enables it.
          createButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
        }
      });
      folderName.requestFocusAndShowKeyboard();
      // The activity state is checked again just before show, since it may have started finishing
      // while the dialog was being built.
      if (isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
        dialog.show();
      }
    }
  }
      
  /**
   * The up button is disabled at the root: "/" has no parent, so getParentFile returns null.
   * restartLoader throws away the old loader, and that is what makes onCreateLoader read the
   * updated currentPath.
   */
  private void reloadDirectory() {
    File curFile = new File(currentPath);
    upButton.setEnabled(curFile.getParentFile() != null && !curFile.getAbsolutePath().equals("/"));
    //Do a loader hard reload
    LoaderManager.getInstance(this).restartLoader(0, null, this);
    callbacks.onDirectoryChanged(curFile);
  }

  /**
   * The path travels in the arguments bundle and is read back in onCreate.
   */
  public static FolderChooserFragment newInstance(String path){
    FolderChooserFragment fragment = new FolderChooserFragment();
    Bundle args = new Bundle();
    args.putString("path", path);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Loader<List<File>> onCreateLoader(int id, Bundle args) {
    // The loader keeps the path it was built with, so a change of directory needs restartLoader
    // and not just a reload.
    return new FolderListLoader(getActivity(), currentPath);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_select_folder, parent, false);

    listView = (ListView) view.findViewById(R.id.list);
    emptyView = (TextView) view.findViewById(R.id.empty);
    
    upButton = view.findViewById(R.id.up_dir);
    upButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moves to the parent directory; the button is only enabled when a parent exists.
        File curFile = new File(currentPath);
        File parentFile = curFile.getParentFile();
        currentPath = parentFile.getAbsolutePath();
        reloadDirectory();
      }
    });
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tapped row becomes the new current directory and its contents are loaded.
        if(adapter!=null){
          File file =adapter.getItem(position);
          currentPath =file.getAbsolutePath();
          reloadDirectory();
        }
      }
    });
    
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // onAttach runs before onCreate, so callbacks is already set when the adapter receives it.
    adapter = new FolderFileAdapter(getActivity(), callbacks);
    // Without arguments the fragment starts at the external storage root; instances from
    // newInstance always carry a path.
    currentPath=((getArguments()!=null) ? getArguments().getString("path") : Environment.getExternalStorageDirectory().getAbsolutePath());
    setHasOptionsMenu(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Menu events that arrive while the fragment is detached or the activity is ending are not
    // handled.
    if (isAdded() && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
      switch (item.getItemId()) {
        case R.id.action_create_dir:
          showCreateFolderDialog();
          break;
        case R.id.action_select:
          // Checks run in this order: empty path, SD card on KitKat or later, not readable, not
          // writable. The first one that fails shows its toast and consumes the event. Only a
          // folder that passes all four reaches onFolderSelected.
          if(TextUtils.isEmpty(currentPath)){
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.select_folder_invalid_path_msg, true);
            return true;
          }
          if (FileUtils.isOnExtSdCard(getActivity(), new File(currentPath)) && isKitKatOrLater()) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.select_folder_sdcard_limit_access_msg, true);
            return true;
          }
          if (!new File(currentPath).canRead()) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.select_folder_dir_read_protected_msg, true);
            return true;
          }
          if(!FileUtils.isWritable(new File(currentPath))){
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.select_folder_dir_write_protected_msg, true);
            return true;
          }

          callbacks.onFolderSelected(new File(currentPath));
          break;
      }
      // The create and select cases, once handled, still return whatever the superclass returns.
      return super.onOptionsItemSelected(item);
    } else {
      return false;
    }
  }
  
  @Override
  public void onLoadFinished(Loader<List<File>> loader, List<File> files) {
    // Only one of the list and the empty view is visible. INVISIBLE keeps the hidden view's layout
    // space.
    adapter.setFiles(files);
    listView.setVisibility(files != null && !files.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    emptyView.setVisibility(files != null && !files.isEmpty() ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  public void onLoaderReset(Loader<List<File>> loader) {
    // Empties the rows when the loader is reset, so the list no longer shows entries from the
    // discarded loader.
    adapter.clear();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.choose_folder_menu, menu);
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement Callbacks fails here with a message that names it.
      callbacks = (Callbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement FolderChooserFragment.Callbacks");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Both views stay hidden until the first result arrives. onCreateView has already run, so
    // listView and emptyView exist.
    listView.setVisibility(View.INVISIBLE);
    emptyView.setVisibility(View.INVISIBLE);
    listView.setAdapter(adapter);
    // Starts the first load and tells the host about the initial directory.
    reloadDirectory();
    super.onActivityCreated(savedInstanceState);
  }
  
}
