/*
 * Shows audio tracks from a cursor as list rows followed by one extra footer row, and keeps a user
 * selection keyed by track id. getItemCount adds one to the cursor count, getItemViewType marks
 * that last position as type 2, and onCreateViewHolder inflates the footer layout for it. Track
 * rows go through the base class, which moves the cursor and calls bindViewHolder and then
 * ViewHolder.bindCursor. Row, long and More clicks are forwarded to the listener given to
 * setListener. The selection map is shared by row binding, which shows a marker on selected ids,
 * and by the selection methods, which refreshCursor prunes of files that no longer exist.
 */
package com.calvoto.bestmp3audioeditor.gallery.adapter;

import app.media.FileUtils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.media.DebouncedClickListener;

public class AudioGalleryAdapter extends CursorRecyclerAdapter<AudioGalleryAdapter.ViewHolder> {
    private ItemClickListener listener;
    /**
     * bindCursor appends the album id to this base, giving .../albumart/7 for album 7, and passes
     * the result to Glide.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Keys are track ids read from column 10 and values are file paths. Insertion order is kept,
     * so getSelectedPaths lists paths in the order they were selected.
     */
    private final Map<Long, String> selectedFiles = new LinkedHashMap<>();
    
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
        /**
         * A long-press handler returning false lets the long press fall through to the More
         * button. A More handler returning false makes the row fire its normal click instead.
         */
        boolean onMoreClick(View view, int position);
    }
    
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        int viewType;

        @BindView(R.id.album_art)
        ImageView mAlbumArt;

        @BindView(R.id.placeholder)
        FrameLayout mPlaceholder;

        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.artist)
        TextView mArtist;

        @BindView(R.id.duration)
        TextView mDuration;

        @BindView(R.id.display_name)
        TextView mDisplayName;

        @BindView(R.id.more)
        FrameLayout mMore;

        @BindView(R.id.info)
        View mInfo;

        @BindView(R.id.selected)
        View mSelected;

        ViewHolder(View itemView, int viewType) {
            super(itemView);
            // Only track rows bind their views, so footer holders keep every view field null and
            // bindCursor returns early for them.
            if (viewType == 1) {
                ButterKnife.bind(this, itemView);
            }
            this.itemView = itemView;
            this.viewType = viewType;
        }
        
        private void bindCursor(Cursor cursor) {
            if (viewType != 1) return;
            
            // Columns are read by fixed index, so the cursor's projection must put id at 10, title
            // at 0, path at 1, artist at 2, album id at 5, duration at 9 and album at 15.
            long trackId = cursor.getLong(10);
            String trackTitle = cursor.getString(0);
            String albumTitle = cursor.getString(15);
            String artist = cursor.getString(2);
            long albumId = cursor.getLong(5);
            String path = cursor.getString(1);
            long duration = cursor.getLong(9);
            String durationFormatted = formatDuration(duration);

            // A null, blank or "<unknown>" title falls back to the file's base name, and such an
            // album falls back to the file name.
            String title = (trackTitle == null || TextUtils.isEmpty(trackTitle.trim()) || "<unknown>".equalsIgnoreCase(trackTitle.trim()))
                    ? FileUtils.getBaseName(path) : trackTitle;
            String album = (albumTitle == null || TextUtils.isEmpty(albumTitle.trim()) || "<unknown>".equalsIgnoreCase(albumTitle.trim())
                    ? FileUtils.getFileName(path) : albumTitle);
            artist = TextUtils.isEmpty(artist) || "<unknown>".equalsIgnoreCase(artist)
                    ? getContext().getString(R.string.unknown_artist) : artist;

            mTitle.setText(title);
            // Here artist is never null, because a null or empty value was replaced by the string
            // resource above.
            mArtist.setText(artist.trim());
            mDuration.setText(getContext().getString(R.string.music_formatted_duration, " ", durationFormatted));
            mDisplayName.setText(album);
            mArtist.requestLayout();
            // The branch below sets the final state. Unselected rows end up INVISIBLE and keep
            // their layout space.
            mSelected.setVisibility(selectedFiles.containsKey(trackId) ? View.VISIBLE : View.GONE);

            boolean isSelected = AudioGalleryAdapter.this.selectedFiles.containsKey(trackId);
            if (isSelected) {
                mSelected.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
            } else {
                mSelected.setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.iv_selected).setVisibility(View.INVISIBLE);
            }

            // Loading into the same ImageView replaces the earlier request of a recycled row, and
            // the null placeholder leaves it blank while loading.
            Glide.with(itemView.getContext())
                    .load(ContentUris.withAppendedId(albumArtUri, albumId))
                    .placeholder((android.graphics.drawable.Drawable) null)
                    .into(mAlbumArt);

            // Listeners are recreated on every bind. getAdapterPosition is read at click time, so
            // moves since binding are reflected.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemClick(itemView, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        if (listener.onItemLongClick(itemView, getAdapterPosition())) {
                            return true;
                        }
                    }
                    // With no listener, or one returning false, a long press acts as a tap on More
                    // and is always consumed.
                    mMore.callOnClick();
                    return true;
                }
            });
            
            mMore.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // With no listener nothing happens. A false from onMoreClick makes the row's
                    // own click handler run.
                    if (listener != null && !listener.onMoreClick(itemView, getAdapterPosition()))
                        itemView.callOnClick();
                }
            });
        }
    }
    
    public AudioGalleryAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }
    
    /**
     * Splits milliseconds and truncates leftover seconds. For example, 3,725,000 gives 1:02:05,
     * and 65,000 has zero hours and gives 1:05.
     */
    private String formatDuration(long duration) {
        TimeUnit tu = TimeUnit.MILLISECONDS;
        String duration_string = null;
        long hours = tu.toHours(duration);
        long minutes = tu.toMinutes(duration - TimeUnit.HOURS.toMillis(hours));
        long secs = tu.toSeconds(duration - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
        if (hours > 0) {
            duration_string = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
        } else {
            duration_string = String.format(Locale.getDefault(), "%d:%02d", minutes, secs);
        }
        
        return duration_string;
    }
    
    // Type 1 is a track row, type 2 the footer after the last track
    @Override
    public int getItemViewType(int position) {
        // super.getItemCount is the cursor count, which is 0 when invalid. With 5 tracks,
        // positions 0 to 4 are type 1 and 5 is the footer. With an empty cursor only the footer
        // remains, at 0.
        return position < super.getItemCount() ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // The footer skips the base method, which would throw because the cursor cannot move
            // past its last row.
            super.onBindViewHolder(holder, position);
        } else {
            // The footer reports onItemClick with its own position, which equals the cursor count,
            // so the listener can tell it apart from tracks.
            holder.itemView.findViewById(R.id.browse).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null)
                        listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_other_files_footer,parent, false);
                break;
            case 1:
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_audio_list_item, parent, false);
                break;
        }
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Cursor cursor) {
        holder.bindCursor(cursor);
    }
    
    @Override
    public int getItemCount() {
        // The extra row is the footer, which is counted even when the cursor is null or invalid.
        return super.getItemCount() + 1;
    }
    
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
    
    public void clearSelection() {
        // A redraw happens only when something was actually removed.
        if (!selectedFiles.isEmpty()) {
            selectedFiles.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Paths whose files are gone are skipped here but stay in the map until refreshCursor prunes
     * them.
     */
    public List<String> getSelectedPaths() {
        List<String> validPaths = new ArrayList<>();
        for (Map.Entry<Long, String> entry : selectedFiles.entrySet()) {
            String path = entry.getValue();
            File f = new File(path);
            if (f.exists()) {
                validPaths.add(path);
            }
        }
        return validPaths;
    }

    public boolean isSelected(long trackId) {
        return selectedFiles.containsKey(trackId);
    }
    
    /**
     * Returns the new state, true when the track is now selected. Nothing is redrawn, so the
     * caller must refresh the row.
     */
    public boolean toggleSelection(long trackId, String path) {
        if (selectedFiles.containsKey(trackId)) {
            selectedFiles.remove(trackId);
        } else {
            selectedFiles.put(trackId, path);
        }
        return selectedFiles.containsKey(trackId);
    }
    
    public Cursor refreshCursor(Cursor cursor, String query) {
        // The old cursor comes back unclosed for the caller to close. Passing the current cursor
        // again returns null.
        Cursor oldCursor = super.swapCursor(cursor);
        // A null or empty result drops the whole selection. Otherwise only entries whose files no
        // longer exist are removed.
        if (cursor == null || cursor.getCount() == 0) {
            selectedFiles.clear();
        } else if (!selectedFiles.isEmpty()) {
            Iterator<Map.Entry<Long, String>> iterator = selectedFiles.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, String> entry = iterator.next();
                String path = entry.getValue();
                File f = new File(path);
                if (!f.exists()) {
                    iterator.remove();
                }
            }
        }
        return oldCursor;
    }
    
    /**
     * Counts only existing files, so it matches the size of getSelectedPaths.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Map.Entry<Long, String> entry : selectedFiles.entrySet()) {
            String path = entry.getValue();
            File f = new File(path);
            if (f.exists()) {
                count++;
            }
        }
        return count;
    }
}
