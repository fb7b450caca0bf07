/*
 * Supplies list rows for the current directory's entries. Each row shows the entry's name and a
 * folder or file icon. setFiles and clear replace or empty the backing list and refresh the
 * ListView. Item ids are simply positions.
 */
package com.calvoto.bestmp3audioeditor.folderchooser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.bestmp3audioeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for displaying files within a directory in a {@link android.widget.ListView}.
 */
class FolderFileAdapter extends BaseAdapter {

  /**
   * Starts empty, so getCount is 0 until the first load delivers a list.
   */
  private List<File> files=new ArrayList<>();
  private final LayoutInflater inflater;
  private final FolderChooserFragment.Callbacks listener;

  public FolderFileAdapter(Activity activity, FolderChooserFragment.Callbacks folderChooserListener) {
    inflater = LayoutInflater.from(activity);
    listener=folderChooserListener;
  }

  @Override
  public int getCount() {
    return files.size();
  }

  @Override
  public File getItem(int position) {
    return files.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused, and only its text and icon are reset.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.folder_chooser_file_item, parent, false);
    }
    TextView text = (TextView) convertView.findViewById(R.id.text);
    ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
    File file = getItem(position);
    String fileName = file.getName();
    text.setText(fileName);
    // Directories get the folder icon; any other entry gets the file icon.
    iconView.setImageResource(file.isDirectory() ?  R.drawable.folder :  R.drawable.file);
    return convertView;
  }
  
  public void clear(){
    files.clear();
    notifyDataSetChanged();
  }
  
  public void setFiles(List<File> files){
    // Swaps in the given list reference and redraws every visible row.
    this.files=files;
    notifyDataSetChanged();
  }

}
