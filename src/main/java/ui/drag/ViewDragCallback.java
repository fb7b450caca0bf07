package ui.drag;

import android.view.View;

/**
 * Receives the clicks on a list row: a tap, a long press, and a tap on its "more" button.
 */
public interface ViewDragCallback {
    /**
     * The row was long-pressed
     *
     * @param view View
     * @param position the row's position
     * @return whether the press was handled
     */
    boolean onItemLongClick(View view, int position);

    /**
     * The row's "more" button was tapped
     *
     * @param view View
     * @param position the row's position
     * @return whether the tap was handled; false passes it on as a tap on the row
     */
    boolean onMoreClick(View view, int position);

    /**
     * The row was tapped
     *
     * @param view View
     * @param position the row's position
     */
    void onItemClick(View view, int position);
}
