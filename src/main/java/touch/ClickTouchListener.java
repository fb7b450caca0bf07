/*
 * Keeps the held view in touchedView and a self-reposting repeater on a main-looper Handler.
 * ACTION_DOWN clicks once and schedules the repeater. ACTION_UP or ACTION_CANCEL removes the
 * repeater and clears touchedView. Other actions, such as MOVE, return false.
 */
package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a press into clicks: one click on touch down, then one every 100 ms while the view is
 * held (after 400 ms), until the finger is lifted or the gesture is cancelled.
 */
public class ClickTouchListener implements View.OnTouchListener {

    private final View.OnClickListener clickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * touchedView is non-null only between a down and its up or cancel. The repeater checks it, so
     * a run after release does nothing.
     */
    private View touchedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (touchedView != null) {
                clickListener.onClick(touchedView);
                // The repeater reposts itself every 100 ms until removeCallbacks or a null
                // touchedView ends the chain.
                handler.postDelayed(this, 100);
            }
        }
    };

    public ClickTouchListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any pending repeat is cleared first, so a new press never runs two chains at
                // once.
                handler.removeCallbacks(repeater);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                // For example, a press held for 650 ms gives clicks at 0, 400, 500 and 600 ms.
                handler.postDelayed(repeater, 400);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like an up, so a parent that takes over the gesture also
                // stops the repeat.
                handler.removeCallbacks(repeater);
                touchedView = null;
                view.setPressed(false);
                return true;
        }
        return false;
    }
}
