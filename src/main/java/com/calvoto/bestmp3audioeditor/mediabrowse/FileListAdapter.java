/*
 * Backs the browse list. It holds the file list, sorts it with a FileSorter comparator and builds
 * one row per file. setFiles keeps the given list and re-applies the last sort mode, so each new
 * load shows the order the user chose. Each row gets a display name, an icon or Glide thumbnail,
 * and a check box whose visibility and state are asked of the BrowseCallback each time the row is
 * bound.
 */
package com.calvoto.bestmp3audioeditor.mediabrowse;

import app.media.FileUtils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.widget.CheckableFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FileListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * May be null; every use in getView checks for that first.
     */
    private BrowseCallback callback;
    /**
     * Starts as sort_type, which puts directories before files. It is stored even when sort skips
     * sorting, so the next setFiles uses it.
     */
    private int sortMode = R.id.sort_type;
    private List<File> files = new ArrayList<>();

    public FileListAdapter(Activity context, BrowseCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;
    }

    private void loadThumbnail(String path, ImageView imageView) {
        if (new File(path).isDirectory()) {
            // directories get a fixed icon
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.drawable.ic_file_folder);
            return;
        }
        // media types 2 and 3 load a thumbnail through Glide, all others get a fixed icon
        switch (FileUtils.getMediaType(path)) {
            case 2:
                Glide.with(context)
                        .load(path)
                        .centerCrop()
                        .placeholder(R.drawable.ic_file_audio)
                        .error(R.drawable.ic_file_audio)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                break;
            case 3:
                Glide.with(context)
                        .load(Uri.fromFile(new File(path)))
                        .error(R.drawable.ic_file_video)
                        .placeholder(R.drawable.ic_file_video)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .into(imageView);
                break;
            default:
                // Clears a thumbnail left from an earlier row before the fixed icon is set.
                Glide.with(context)
                        .clear(imageView);
                imageView.setImageResource(R.drawable.ic_file_default);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return files == null ? 0 : files.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so it changes whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflates only when there is no recycled row; otherwise the old row is reused and
            // every field below is overwritten.
            convertView = inflater.inflate(R.layout.media_browse_file_item, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.text);
        ImageView icon = convertView.findViewById(R.id.icon);
        CheckableFrameLayout check = convertView.findViewById(R.id.check);
        File file = getItem(position);
        // getItem returns null for an out-of-range position; the row is then returned unfilled.
        if(file == null){
            return convertView;
        }
        String fileName = FileUtils.getFileName(file.toString());
        // Check to find out if it's internal memory, use humanized name for
        // internal memory
        if (android.text.TextUtils.equals(file.getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath())) {
            fileName = context.getString(R.string.internal_storage);
        }
        // A non-empty volume label wins over both the plain file name and the internal storage
        // name.
        String storageLabel = FileUtils.getVolumeLabel(context, file.toString());
        if (!TextUtils.isEmpty(storageLabel)) {
            // prefer the volume label when there is one
            fileName = storageLabel;
        }
        textView.setText(fileName);
        loadThumbnail(file.toString(), icon);
        // Directories never show a check box, even in selectable mode.
        check.setVisibility(callback != null && callback.isSelectable()
                && !file.isDirectory() ? View.VISIBLE : View.GONE);
        // The checked state is set on every bind so a recycled row does not keep the previous
        // file's tick.
        check.setChecked(callback != null && callback.isFileSelected(file));
        return convertView;
    }

    @Override
    public File getItem(int position) {
        // Guards both ends of the range, so -1 or size() give null instead of throwing.
        return files != null && position >= 0 && position < files.size() ? files.get(position) : null;
    }

    public void sort(int order) {
        this.sortMode = order;
        if (!this.files.isEmpty()) {
            // Order 0 is stored but leaves the list as it is. Collections.sort is stable, so the
            // default directory-first comparator keeps the incoming order within folders and
            // within files.
            if (order != 0) {
                Collections.sort(files, FileSorter.getComparator(order));
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the list object the adapter holds, which is the caller's own list after setFiles.
     */
    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    public void setFiles(List<File> files) {
        // Keeps the caller's list itself, then sorts that list in place. The list is announced
        // even when sort leaves it as it is (an empty list, or order 0).
        this.files = files;
        this.sort(this.sortMode);
        notifyDataSetChanged();
    }
}
