/*
 * Turns touches, focus gains, key presses and draws on an image view into MarkerListener calls, so
 * all movement rules live in the listener. Down and move events report the raw screen x, and up or
 * cancel report a release. D-pad left and right report a step that grows while keys repeat; any
 * key release resets it and reports a key up.
 */
package com.calvoto.bestmp3audioeditor.audiocutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One of the two selection markers over the waveform. It is dragged by touch or moved with the
 * d-pad; every event goes to the MarkerListener. Touch positions are raw screen x values, since
 * the marker itself moves while dragged.
 */
public class MarkerView extends AppCompatImageView {

    public interface MarkerListener {
        void onMarkerTouchStart(MarkerView marker, float touchX);

        void onMarkerDrag(MarkerView marker, float trackX);

        void onMarkerReleased(MarkerView marker);

        /**
         * The marker gained focus.
         */
        void onMarkerFocus(MarkerView marker);

        /**
         * D-pad left: move back by delta pixels.
         */
        void onMarkerLeft(MarkerView marker, int delta);

        /**
         * D-pad right: move forward by delta pixels.
         */
        void onMarkerRight(MarkerView marker, int delta);

        /**
         * D-pad centre.
         */
        void onMarkerEnter(MarkerView marker);

        /**
         * A key was released, so a key move has ended.
         */
        void onMarkerKeyUp();

        /**
         * The marker was drawn.
         */
        void onMarkerDraw();
    }

    /**
     * Null until setListener; without one, touches go to the image view's normal handling and keys
     * only raise velocity.
     */
    private MarkerListener listener;
    /**
     * Grows while a d-pad key is held, so the steps get larger.
     */
    private int velocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the marker can hold focus and receive d-pad keys.
        setFocusable(true);
        velocity = 0;
        listener = null;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // getAction is not masked, so extra-pointer events match no case and are consumed without
        // a callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus here also lets later d-pad keys reach this marker and triggers
                // onMarkerFocus if it did not already have focus.
                requestFocus();
                listener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMarkerReleased(this);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported; losing it produces no callback.
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counted for every key press, not just d-pad ones, until the next key up.
        velocity++;
        // velocity / 2 is integer division, so the step is 1 for velocity 1 to 5, 2 from 6 to 15
        // and 3 from 16, e.g. velocity 6 gives sqrt(4) = 2.
        int delta = (int) Math.sqrt(1 + velocity / 2);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerLeft(this, delta);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerRight(this, delta);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerEnter(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reset on any key release, so the next press starts again at a step of 1.
        velocity = 0;
        if (listener != null) {
            listener.onMarkerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }
}
