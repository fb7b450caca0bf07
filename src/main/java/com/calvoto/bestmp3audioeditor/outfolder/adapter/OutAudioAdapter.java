/*
 * Lists the audio items of an output tab in a RecyclerView and keeps multi-selection state on the
 * items themselves, keyed by file path. setItems replaces the list while carrying over the
 * selected flag of any path that was already selected. toggleSelection, setAllSelected and
 * removeItem change that state and then redraw the whole list. Each row shows title, duration,
 * date and a Glide thumbnail, and forwards taps, long presses and the more button to one
 * ViewDragCallback set from outside.
 */
package com.calvoto.bestmp3audioeditor.outfolder.adapter;

import ui.drag.ViewDragCallback;

import app.media.MediaUtils;

import app.media.DebouncedClickListener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import model.AudioItem;

public class OutAudioAdapter extends RecyclerView.Adapter<OutAudioAdapter.ViewHolder> {

    /**
     * Created in the constructor and only ever cleared, never set to null, in this class, so
     * getItemCount and getItem rely on it being non-null.
     */
    private List<AudioItem> items;

    private ViewDragCallback itemClickListener;

    private LayoutInflater inflater;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = inflater.inflate(
                R.layout.out_audio_item,
                parent,
                false);

        return new ViewHolder(view);
    }

    public OutAudioAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<AudioItem>();
    }


    /**
     * An empty list counts as not all selected; null entries are skipped, so a list holding only
     * nulls counts as all selected.
     */
    public boolean isAllSelected() {
        if (this.items != null && !this.items.isEmpty()) {
            for (AudioItem item : this.items) {
                if (item != null && !item.isSelected) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * When the list is empty there is nothing to change, so the redraw is skipped.
     */
    public void setAllSelected(boolean selected) {
        if (this.items != null && !this.items.isEmpty()) {
            for (AudioItem item : this.items) {
                if (item != null) {
                    item.isSelected = selected;
                }
            }
            //redraw items
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }


    public void clearSelection() {
        setAllSelected(false);
    }

    /**
     * Selection must be read from the old list before it is cleared, which is why the loop runs
     * first. Example: if a.mp3 was selected and the new list has an item for a.mp3, that item
     * comes in selected, while new paths come in unselected. A null or empty list empties the
     * adapter. The items are copied into this.items, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setItems(final List<AudioItem> list) {
        if (list != null && !list.isEmpty()) {

            //find selected files if any
            for (AudioItem item : list) {

                // Overwrites any selected flag the caller had already set on the item.
                item.isSelected = isPathSelected(item.path);
            }

            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            this.items.addAll(list);
            this.notifyDataSetChanged();

        } else {
            if (this.items != null) {
                this.items.clear();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Compares absolute paths so that a relative and an absolute form of the same file match; only
     * the first match is removed.
     */
    public void removeItem(final String fullPath) {

        if (this.items == null || this.items.isEmpty() || TextUtils.isEmpty(fullPath)) {
            return;
        }
        boolean found = false;
        final Iterator<AudioItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            final AudioItem item = iterator.next();
            if (item != null && new File(fullPath).getAbsolutePath().equals(new File(item.path).getAbsolutePath())) {
                iterator.remove();
                found = true;
                break;
            }
        }
        //redraw items
        if (found) {
            this.notifyDataSetChanged();
        }
    }

    public List<AudioItem> getItems() {
        return this.items;
    }

    /**
     * Matches paths with File.getPath, which does not resolve relative paths the way removeItem
     * does. Returns the flag of the first match, or false when there is none.
     */
    private boolean isPathSelected(final String path) {
        if (this.items != null && !this.items.isEmpty() && !TextUtils.isEmpty(path)) {

            for (AudioItem item : this.items) {

                if (item != null && !TextUtils.isEmpty(item.path) &&
                        TextUtils.equals(new File(item.path).getPath(), new File(path).getPath())) {
                    return item.isSelected;
                }
            }
        }
        return false;
    }

    /**
     * Returns the new state of the first matching item, or false when no item matches, so false
     * alone does not tell "unselected" apart from "not found".
     */
    public boolean toggleSelection(final String path) {
        if (this.items != null && !this.items.isEmpty() && !TextUtils.isEmpty(path)) {

            for (AudioItem item : this.items) {

                if (item != null && !TextUtils.isEmpty(item.path) &&
                        TextUtils.equals(new File(item.path).getPath(), new File(path).getPath())) {

                    item.isSelected = (!item.isSelected);
                    this.notifyDataSetChanged();
                    return item.isSelected;
                }
            }
        }
        return false;
    }

    public AudioItem getItem(final int position) {
        // Out-of-range positions, including stale ones captured by row listeners, give null.
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    /**
     * Paths come back in list order; a selected item with a null path adds null.
     */
    public List<String> getSelectedPaths() {
        List<String> list = new ArrayList<>();
        if (this.items != null && !this.items.isEmpty()) {
            for (AudioItem item : this.items) {
                if (item != null && item.isSelected) {
                    list.add(item.path);
                }
            }
        }
        return list;
    }

    public void setItemClickListener(ViewDragCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public int getSelectedCount() {
        int count = 0;
        if (this.items != null && !this.items.isEmpty()) {
            for (AudioItem item : this.items) {
                if (item != null && item.isSelected) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Non-static so that bind can reach the adapter's getItem and itemClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.selected)
        FrameLayout mSelected;
        @BindView(R.id.iv_selected)
        ImageView mIVSelected;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.duration)
        TextView mDuration;
        @BindView(R.id.date)
        TextView mTxtDate;
        @BindView(R.id.more)
        FrameLayout mMore;
        @BindView(R.id.album_art)
        ImageView albumArt;

        View rootView;

        ViewHolder(View view) {
            super(view);
            rootView = view;
            ButterKnife.bind(ViewHolder.this, rootView);
        }

        /**
         * The listeners capture position; because every change calls notifyDataSetChanged, rows
         * are rebound and the captured values follow the list.
         */
        public void bind(int position) {
            final AudioItem item = getItem(position);
            if (item == null) {
                return;
            }
            // A selected row shows the overlay and check and hides the more button; all three
            // visibilities are set on every bind because holders are reused.
            mSelected.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
            mIVSelected.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
            mMore.setVisibility(item.isSelected ? View.INVISIBLE : View.VISIBLE);

            mTitle.setText(item.title);
            // The duration is cast to int before formatting, and every space is removed from the
            // result.
            mDuration.setText(MediaUtils.formatDuration((int) item.duration).replace(" ", ""));
            // Locale.US keeps the digits the same whatever the device locale.
            mTxtDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(item.dateModified));
            rootView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(v, position);
                        return true;
                    }
                    return false;
                }
            });
            mMore.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // If the listener's onMoreClick returns false, the tap is handled as a plain
                    // click on the row.
                    if (itemClickListener != null && !itemClickListener.onMoreClick(rootView, position)) {
                        itemClickListener.onItemClick(rootView, position);
                    }
                }
            });

            //load image
            Glide.with(itemView.getContext()).clear(albumArt);
            // The clear above cancels any load left from the row's previous item, so a reused
            // holder does not show the wrong art. The null placeholder, error and fallback leave
            // the view blank, and no disk cache is kept.
            Glide.with(itemView.getContext())
                    .load(item.path)
                    .centerCrop()
                    .placeholder((Drawable) null)
                    .error((Drawable) null)
                    .fallback((Drawable) null)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(albumArt);
        }
    }
}
