/*
 * Feeds a RecyclerView with video cells showing a Glide thumbnail, a formatted duration and a
 * selection mark. Selection lives in selectedPaths, keyed by the item's id rather than by
 * position, so it survives setVideos and a reordered list. Cell taps go to ItemClickListener with
 * the bound position. The caller decides what a tap does, often through toggleSelection.
 * getSelectedPaths first drops selected entries whose file no longer exists on disk.
 */
package com.calvoto.bestmp3audioeditor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.widget.CheckableFrameLayout;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.MediaItem;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private List<MediaItem> videos;
    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener itemListener;
    /**
     * One builder and formatter are reused by every formatDuration call. Locale.US keeps the
     * digits ASCII.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private View emptyView;
    /**
     * Insertion order is kept, so getSelectedPaths returns paths in the order they were selected.
     */
    private Map<Long, String> selectedPaths;
    private boolean selectable = false;

    public VideoListAdapter(Context context, List<MediaItem> videos, boolean selectable) {
        // The given list is kept by reference, not copied.
        this.videos = videos == null ? new ArrayList<MediaItem>() : videos;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(formatBuilder, Locale.US);
        selectedPaths = new LinkedHashMap<>();
        this.selectable = selectable;
    }

    /**
     * Whole seconds only. For example, 3725000 ms gives 1:02:05, 754000 ms gives 12:34, and 65000
     * ms gives 1:05, because minutes under 10 are not zero-padded.
     */
    private String formatDuration(int millis) {
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the shared builder, so it is cleared before each call.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return this.formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else if (minutes >= 10) {
            return this.formatter.format("%02d:%02d", minutes, seconds).toString();
        } else {
            return this.formatter.format("%01d:%02d", minutes, seconds).toString();
        }
    }

    public boolean isSelected(long id) {
        return selectedPaths.keySet().contains(id);
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    /**
     * Adds or removes the id and returns whether it is selected afterwards. No redraw is requested
     * here.
     */
    public boolean toggleSelection(long id, String path) {
        if (selectedPaths.keySet().contains(id)) {
            selectedPaths.remove(id);
        } else {
            selectedPaths.put(id, path);
        }
        return selectedPaths.keySet().contains(id);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.gallery_video_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * This also changes the selection by pruning missing files, without a redraw, so a pruned cell
     * may still look checked until it is rebound.
     */
    public List<String> getSelectedPaths() {
        removeMissingFiles();
        List<String> result = new ArrayList<>();
        if (selectedPaths.isEmpty()) {
            return result;
        }
        for (Map.Entry<Long, String> entry : selectedPaths.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setItemListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    public void clearSelection() {
        if (!selectedPaths.isEmpty()) {
            selectedPaths.clear();
            notifyDataSetChanged();
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.INVISIBLE);
        }
    }

    public void removeMissingFiles() {
        if (selectedPaths.isEmpty()) {
            return;
        }
        // Iterates over a copy of the keys so entries can be removed from the map during the loop.
        List<Long> ids = new ArrayList<>(selectedPaths.keySet());
        for (Long id : ids) {
            String path = selectedPaths.get(id);
            if (!new File(path).exists()) {
                selectedPaths.remove(id);
            }
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * A null list becomes empty. The empty view is shown only when there are no items.
     */
    public void setVideos(List<MediaItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.videos = items;
        if (this.emptyView != null) {
            this.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
        notifyDataSetChanged();
    }

    public MediaItem getVideo(int position) {
        // Only the upper bound is checked.
        return position < videos.size() ? videos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface ItemClickListener {
        void onItemClick(View itemView, int position);

        boolean onItemLongClick(View itemView, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.video_thumb)
        AppCompatImageView mThumb;
        @BindView(R.id.video_duration)
        AppCompatTextView mVidDuration;
        @BindView(R.id.video_resolution)
        AppCompatTextView mVidResolution;
        @BindView(R.id.check)
        CheckableFrameLayout mCheck;

        @BindView(R.id.active)
        View mActive;


        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void bind(final int position) {
            MediaItem video = getVideo(position);
            if (video == null) {
                return;
            }

            // display video's duration
            long duration = video.duration;
            // The duration is treated as milliseconds by formatDuration.
            mVidDuration.setText(formatDuration((int) duration));

            // Null placeholder, error and fallback images leave the thumbnail blank while loading
            // or on failure.
            Glide.with(context)
                    .load(video.getPath())
                    .placeholder((Drawable) null)
                    .error((Drawable) null)
                    .fallback((Drawable) null)
                    .into(mThumb);

            mCheck.setVisibility(selectable ? View.VISIBLE : View.GONE);
            // The check and the active overlay come from the selection map each time, so they stay
            // right on recycled cells.
            mCheck.setChecked(selectedPaths.keySet().contains(video.id));
            mActive.setVisibility(mCheck.isChecked() ? View.VISIBLE : View.INVISIBLE);


            // The listeners capture the position passed to bind and are replaced on every rebind.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemClick(itemView, position);
                    }
                }
            });

            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return itemListener != null && itemListener.onItemLongClick(itemView, position);
                }
            });
        }
    }
}
