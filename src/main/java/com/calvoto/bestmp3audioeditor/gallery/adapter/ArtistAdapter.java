/*
 * Binds each row of an artists cursor to a grid cell with the artist name and album count, and
 * reports taps to one listener that can be set at any time. It follows AlbumAdapter but has no
 * cover art. Columns are read by position, so the projection must keep the order named above.
 */
package com.calvoto.bestmp3audioeditor.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvoto.bestmp3audioeditor.R;

/**
 * Grid cells for the artists cursor (_id 0, artist 1, number_of_albums 2).
 */
public class ArtistAdapter extends CursorRecyclerAdapter<ArtistAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * Null until set; while it is null, taps are ignored and long presses are not consumed.
     */
    private ItemClickListener listener;

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView albums;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title);
            albums = itemView.findViewById(R.id.info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is
                    // changing; the value is passed on unchanged.
                    if (listener != null) listener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener != null && listener.onItemLongClick(v, getAdapterPosition());
                }
            });
        }
    }

    public ArtistAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void setItemClickListener(ItemClickListener listener) {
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_artist_item, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder holder, Cursor cursor) {
        String artist = cursor.getString(1);
        int albums = cursor.getInt(2);
        // An empty name, or MediaStore.UNKNOWN_STRING compared without regard to case, shows the
        // unknown_artist text.
        holder.name.setText(TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equalsIgnoreCase(artist)
                ? getContext().getString(R.string.unknown_artist) : artist);
        // The count chooses the plural form and also fills it in: 1 gives the singular form, while
        // 3 gives the plural form with 3 in it.
        holder.albums.setText(getContext().getResources().getQuantityString(R.plurals.number_of_albums, albums, albums));
    }
}
