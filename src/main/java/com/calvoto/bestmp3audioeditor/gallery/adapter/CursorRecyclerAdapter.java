package com.calvoto.bestmp3audioeditor.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose items are the rows of a Cursor. Subclasses bind a cursor already
 * moved to the row being shown.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Context context;
    // Matching cursor for the data to put into the list
    private Cursor cursor;
    // Data is valid if the cursor is valid
    private boolean dataValid;
    // ID column in the cursor
    private int idColumn;
    // Observer to know when the cursor data has changed
    private DataSetObserver observer;
    private View emptyView;
    private boolean loading;
    
    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // Set to -1 when there is no cursor or no "_id" column, whereas swapCursor throws when
        // "_id" is missing.
        this.idColumn = this.dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorObserver();
        if (this.cursor != null)
            this.cursor.registerDataSetObserver(observer);
    }
    
    /**
     * Returns the shared cursor itself, so any later move changes the row it points at. A failed
     * move is not reported.
     */
    public Cursor getItem(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
        } else {
            return null;
        }
        return cursor;
    }
    
    /**
     * Bind the cursor to the holder.
     *
     * @param holder
     * @param cursor cursor already moved to the holder's position
     */
    public abstract void bindViewHolder(VH holder, Cursor cursor);
    
    public Context getContext() {
        return context;
    }
    
    /**
     * While set, the empty view stays hidden; otherwise it is shown when the list is empty.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (emptyView != null)
            emptyView.setVisibility(!loading && getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
    
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Binding needs valid data and a cursor that can reach the row. Either failure throws
        // instead of showing a stale row.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindViewHolder(holder, cursor);
    }
    
    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no valid cursor or the row cannot be reached.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return 0;
    }
    
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }
    
    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }
    
    /**
     * When the data cursor associated with this adapter changes, we want to know
     */
    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // onChanged marks the data valid again, and onInvalidated hides every row until then.
            dataValid = true;
            notifyDataSetChanged();
        }
        
        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
    
    /**
     * Swap in a new Cursor, returning the old Cursor.
     * The returned old Cursor is <em>not</em> closed
     *
     * @param newCursor the new cursor to be used
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again does nothing and returns null, so a caller closing the
        // result never closes the cursor in use.
        if (newCursor == this.cursor)
            return null;
        
        Cursor oldCursor = this.cursor;
        // The observer moves to the new cursor so that only the current cursor can change
        // dataValid.
        if (oldCursor != null && this.observer != null)
            oldCursor.unregisterDataSetObserver(this.observer);
        
        this.cursor = newCursor;
        
        if (newCursor != null) {
            if (this.observer != null)
                newCursor.registerDataSetObserver(this.observer);
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        
        // Shown for a null or empty cursor and INVISIBLE otherwise, regardless of
        // loading.
        if (this.emptyView != null)
            emptyView.setVisibility(newCursor == null || newCursor.getCount() == 0 ?  View.VISIBLE : View.INVISIBLE);
        return oldCursor;
    }
}
