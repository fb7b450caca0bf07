package com.calvoto.bestmp3audioeditor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvoto.bestmp3audioeditor.R;

import androidx.core.content.ContextCompat;

/**
 * The type Continues seek button.
 */
public class ContinuesSeekButton extends FrameLayout {

    private SeekListener onSeekListener;
    private boolean fastRepeat = false;

    /**
     * Runs on the main thread, so seek callbacks reach the listener there.
     */
    private Handler repeatHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Step message: fires one step and reschedules itself, every 200 ms at first and
                // every 50 ms once fastRepeat is set.
                case 0: {
                    notifySeekStep();
                    // A copy is posted because the handled message is recycled after handleMessage
                    // returns.
                    sendMessageDelayed(Message.obtain(msg), fastRepeat ? 50 : 200);
                }
                break;
                // Sent 1000 ms after touch down to switch repetition to the fast 50 ms interval.
                case 1: {
                    fastRepeat = true;
                }
                break;
            }

        }
    };


    /**
     * Instantiates a new Continues seek button.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ContinuesSeekButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void notifySeekStep() {
        if (onSeekListener != null) {
            onSeekListener.onSeekStep(getId());
        }
    }

    /**
     * Sets on seek.
     *
     * @param onSeekListener the on seek listener
     */
    public void setOnSeek(SeekListener onSeekListener) {
        this.onSeekListener = onSeekListener;
    }

    /**
     * Instantiates a new Continues seek button.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public ContinuesSeekButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The touch listener consumes events, so click sounds would never match an action.
        setSoundEffectsEnabled(false);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Decrement buttons use the left-rounded background, all others the
                    // right-rounded one.
                    if (getId() == R.id.left_decrement_seek || getId() == R.id.right_decrement_seek) {
                        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_left_corners_pressed));
                    } else {
                        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_right_corners_pressed));
                    }
                    // One step fires at once, so a short tap still moves by one step.
                    if (onSeekListener != null) {
                        onSeekListener.onSeekStart(v.getId());
                        onSeekListener.onSeekStep(v.getId());
                    }
                    // Timeline: a step at touch down, repeats near 200, 400, 600 and 800 ms, then
                    // every 50 ms after the 1000 ms switch.
                    repeatHandler.sendEmptyMessageDelayed(0, 200);
                    repeatHandler.sendEmptyMessageDelayed(1, 1000);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Both pending messages are removed so no step fires after release or after a
                    // parent took the gesture over, and the next press starts slow again.
                    fastRepeat = false;
                    repeatHandler.removeMessages(0);
                    repeatHandler.removeMessages(1);
                    if (getId() == R.id.left_decrement_seek || getId() == R.id.right_decrement_seek) {
                        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_left_corners));
                    } else {
                        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_right_corners));
                    }
                    if (onSeekListener != null) {
                        onSeekListener.onSeekEnd(v.getId());
                    }

                }
                // Consuming every event keeps ACTION_UP and ACTION_CANCEL coming to this listener;
                // any OnClickListener set on this view is not called.
                return true;
            }
        });
    }

    /**
     * The interface Seek listener.
     */
    public interface SeekListener {

        /**
         * On seek end.
         *
         * @param id the id
         */
        void onSeekEnd(int id);

        /**
         * On seek step.
         *
         * @param id the id
         */
        void onSeekStep(int id);

        /**
         * On seek start.
         *
         * @param id the id
         */
        void onSeekStart(int id);
    }
}
