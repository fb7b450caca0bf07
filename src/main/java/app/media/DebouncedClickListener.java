/*
 * Passes a click to onDebouncedClick only when no accepted click happened in the last delayMillis,
 * 200 ms by default. ready is static, so one accepted click blocks every instance, not just its
 * own view.
 */
package app.media;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    static boolean ready = true;
    private static final Runnable reenableTask = new Runnable() {
        @Override
        public void run() {
            ready = true;
        }
    };

    private long delayMillis = 200L;

    public abstract void onDebouncedClick(View view);

    public DebouncedClickListener(long delayMillis) {
        super();
        this.delayMillis = delayMillis;
    }

    public DebouncedClickListener() {
        super();
    }

    @Override
    public final void onClick(View view) {
        if (ready) {
            ready = false;
            view.postDelayed(reenableTask, delayMillis);
            onDebouncedClick(view);
        }
    }
}
