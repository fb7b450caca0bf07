/*
 * Links a thin gray handle with an attached RecyclerView in both directions. List scrolls move the
 * handle through updateHandle, and touches on the handle scroll the list to the matching item. The
 * handle does nothing until attachRecyclerView has set the list.
 */
package com.calvoto.bestmp3audioeditor.widget.recyclerfastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A draggable handle along the right edge of a RecyclerView. It follows the list's scroll
 * position, and dragging it scrolls the list to the same fraction.
 */
public class RecyclerFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private OnTouchListener handleTouchListener;

    public RecyclerFastScroller(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        // 6 by 48 dp, converted to pixels with the screen density and pinned to the top end
        // corner; its translation then moves it down.
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density), Gravity.END | Gravity.TOP));
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The extra listener sees every event first, and its result is ignored.
                if (handleTouchListener != null) handleTouchListener.onTouch(v, event);
                if (recyclerView == null || recyclerView.getAdapter() == null) return false;
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Raw screen y minus this view's top on screen gives y within the scroller.
                    float y = event.getRawY() - getLocationY();
                    // Height is floored at 1 so a view not yet laid out does not divide by zero,
                    // and the fraction is clamped to 0..1 for touches above or below the view.
                    float fraction = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
                    int count = recyclerView.getAdapter().getItemCount();
                    // Example: height 1000 px, a touch at 250 and 200 items give fraction 0.25 and
                    // position 50; a touch at the very bottom gives 200, capped to 199.
                    recyclerView.scrollToPosition(Math.min(count - 1, (int) (fraction * count)));
                    return true;
                }
                // Up is consumed; other actions such as cancel are not.
                return event.getActionMasked() == MotionEvent.ACTION_UP;
            }
        });
    }

    private int getLocationY() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1];
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                updateHandle();
            }
        });
    }

    public void setOnHandleTouchListener(OnTouchListener listener) {
        this.handleTouchListener = listener;
    }

    private void updateHandle() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // Nothing to scroll: the handle is hidden.
        handle.setVisibility(range > 0 ? VISIBLE : INVISIBLE);
        if (range <= 0) return;
        // Example: offset 500 of range 1000 gives 0.5; with an 800 px scroller and a 96 px handle,
        // the handle moves 352 px down.
        float fraction = recyclerView.computeVerticalScrollOffset() / (float) range;
        handle.setTranslationY(fraction * (getHeight() - handle.getHeight()));
    }
}
