/*
 * Binds each row of an albums cursor to a grid cell with title, artist and cover art, and reports
 * taps to one listener that can be set at any time. bindViewHolder reads columns by position, so
 * the query's projection must keep the order named above. Names that MediaStore leaves empty or
 * marks unknown are shown with the app's own text.
 */
package com.calvoto.bestmp3audioeditor.gallery.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvoto.bestmp3audioeditor.R;

/**
 * Grid cells for the albums cursor (_id 0, album 1, album_art 2, artist 3, numsongs 4).
 */
public class AlbumAdapter extends CursorRecyclerAdapter<AlbumAdapter.ViewHolder> {

    /**
     * Positions are adapter positions, taken at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * Null until set; while it is null, taps are ignored and long presses are not consumed.
     */
    private OnItemClickListener listener;

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView albumArt;
        final TextView title;
        final TextView artist;

        ViewHolder(View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.album_art);
            title = itemView.findViewById(R.id.title);
            artist = itemView.findViewById(R.id.artist);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is
                    // being updated; the value is passed on unchanged.
                    if (listener != null) listener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The press counts as handled only when a listener exists and returns true.
                    return listener != null && listener.onItemLongClick(v, getAdapterPosition());
                }
            });
        }
    }

    public AlbumAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The query is the search text the cursor was loaded for; the list shows the cursor as it is.
     */
    public Cursor swapCursor(Cursor cursor, String query) {
        return swapCursor(cursor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_album_item, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Cursor cursor) {
        String album = cursor.getString(1);
        String artist = cursor.getString(3);
        // An empty title, or MediaStore.UNKNOWN_STRING in any letter case, shows the unknown_album
        // text; the artist line below follows the same rule.
        holder.title.setText(TextUtils.isEmpty(album) || MediaStore.UNKNOWN_STRING.equalsIgnoreCase(album)
                ? getContext().getString(R.string.unknown_album) : album);
        holder.artist.setText(TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equalsIgnoreCase(artist)
                ? getContext().getString(R.string.unknown_artist) : artist);
        // The cover is loaded from the album id (column 0) appended to
        // AudioGalleryAdapter.albumArtUri; the audio icon shows while it loads and when no cover
        // can be loaded.
        Glide.with(holder.itemView.getContext())
                .load(ContentUris.withAppendedId(AudioGalleryAdapter.albumArtUri, cursor.getLong(0)))
                .placeholder(R.drawable.ic_file_audio)
                .error(R.drawable.ic_file_audio)
                .into(holder.albumArt);
    }
}
