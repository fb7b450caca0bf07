package ui.drag;

import android.view.View;

/**
 * Decides per view and pointer whether a drag may start or end, and carries the drag out.
 */
public interface ViewDragCallback {
    /**
     * 视图是否可以被拖动
     *
     * @param view View
     * @param pointerId 手势ID
     * @return 是否可以拖动
     */
    boolean canDrag(View view, int pointerId);

    /**
     * 是否可以放下View
     *
     * @param view View
     * @param pointerId 手势ID
     * @return 是否支持放下View
     */
    boolean canDrop(View view, int pointerId);

    /**
     * 拖动View
     *
     * @param view View
     * @param pointerId 手势ID
     */
    void performDrag(View view, int pointerId);
}
