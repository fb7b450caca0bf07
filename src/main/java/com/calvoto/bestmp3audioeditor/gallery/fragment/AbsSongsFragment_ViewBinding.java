/*
 * Attaches an AbsSongsFragment's recycler view, loading spinner and refresh layout by looking each
 * one up by id in the given root view, and detaches them again in unbind. The constructor fills
 * the three fields, and unbind clears them and then forgets the target, so bindings live from
 * construction until the first unbind.
 */
package com.calvoto.bestmp3audioeditor.gallery.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class AbsSongsFragment_ViewBinding implements Unbinder {
    private AbsSongsFragment target;

    /**
     * Each lookup goes through the required-view helper with the field's name as its description,
     * so a missing id or a view of the wrong type fails here rather than later as a null field.
     */
    public AbsSongsFragment_ViewBinding(AbsSongsFragment absSongsFragment, View view) {
        this.target = absSongsFragment;
        absSongsFragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        absSongsFragment.mSpinnerLoading = Utils.findRequiredViewAsType(view, R.id.spinner_loading, "field 'mSpinnerLoading'", ProgressBar.class);
        absSongsFragment.mSwipeRefresh = Utils.findRequiredViewAsType(view, R.id.refresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        // Clearing the target last makes a second unbind throw instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mRecyclerView = null;
        target.mSpinnerLoading = null;
        target.mSwipeRefresh = null;
        target = null;
    }
}
