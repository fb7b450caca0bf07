/*
 * Draws a selection box between two draggable thumbs and maps each thumb between a value in
 * 0..duration and an x pixel on the padded track. onMeasure fixes the track ends minPos and maxPos
 * and places the thumbs. Touches pick a thumb in findPressedThumb and move it while keeping thumb
 * 1's value minus thumb 0's value between minRange and maxRange. RangeListener objects get start,
 * value-changed, range-changed and end callbacks. nudgeThumb applies similar limits to step moves
 * made from code. Each thumb stores both a value and a pixel, so every change to one is followed
 * by recomputing the other with valueToPixel or pixelToValue.
 */
package com.calvoto.bestmp3audioeditor.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import seekbar.RangeListener;
import seekbar.Thumb;

import com.calvoto.bestmp3audioeditor.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

public class RangeSeekBar extends View {
    /**
     * Box height in pixels, read from resources; used as the measured content height and as the
     * bottom of the shaded rectangles.
     */
    private int height;
    private int thumbSize;
    private int pressedThumbSize;
    /**
     * Set to the pressed thumb size in init; half of it insets the track from each padded edge,
     * and findPressedThumb uses twice it as the touch radius around a thumb.
     */
    private int thumbWidth;
    private float lastTouchX;
    /**
     * -1 while no drag is active, otherwise the index of the dragged thumb; ACTION_MOVE treats 2
     * as a drag of both thumbs together, and drawThumbs enlarges the circle whose index matches.
     */
    private int pressedThumb;
    /**
     * Pixel x of value 0; maxPos is the pixel of value duration. Both are set in onMeasure and
     * stay 0 until the first measure.
     */
    private int minPos;
    private int maxPos;

    private long duration;
    /**
     * Largest and smallest allowed gap between thumb 1's value and thumb 0's value; setDuration
     * and setRangeLimits keep minRange <= maxRange <= duration.
     */
    private long maxRange;
    private long minRange;
    private int totalPixelsWidth;
    /**
     * Kept apart from View's own enabled state; setEnabled changes only this flag, and
     * onTouchEvent swallows every event while it is false.
     */
    private boolean enabled;
    private int borderWidth;

    private final Paint linePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private final Paint shadowPaint = new Paint();

    private List<Thumb> thumbs;
    private List<RangeListener> listeners;

    /**
     * True until the first onMeasure places the thumbs, or until setRangeValues stores explicit
     * values.
     */
    private boolean needsInitialLayout;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        duration = 1000;
        maxRange = 1000;
        minRange = 0;
        enabled = true;
        // -1 means no thumb is pressed, so both circles start at the normal size.
        pressedThumb = -1;
        init();
    }

    public float getMinPos() {
        return minPos;
    }

    public int getTotalPixelsWidth() {
        return totalPixelsWidth;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOutOfRange(canvas);
        drawThumbs(canvas);
    }

    /**
     * Recomputes a thumb's pixel from its stored value, used after the width or the value changes;
     * an index past the list is ignored.
     */
    private void refreshThumbPos(int index) {
        if (index < thumbs.size() && !thumbs.isEmpty()) {
            Thumb t = thumbs.get(index);
            t.setPixel(valueToPixel(t.getValue()));
        }
    }

    /**
     * Linear map with no clamp, e.g. minPos 20, totalPixelsWidth 400, duration 1000, value 250
     * gives 250*400/1000+20 = 120. Values outside 0..duration land off the track, and with
     * duration 0 the float division yields infinity or NaN.
     */
    private float valueToPixel(float value) {
        return value * totalPixelsWidth / duration + minPos;
    }

    /**
     * Inverse of valueToPixel, clamped to 0..duration at the track ends; with the numbers above,
     * pixel 120 gives (120-20)*1000/400 = 250 and pixel 10 gives 0.
     */
    private float pixelToValue(float pixel) {
        if (pixel <= minPos) {
            return 0f;
        }

        if (pixel >= maxPos) {
            return duration;
        }

        return (pixel - minPos) * duration / totalPixelsWidth;

    }


    /**
     * Derives a thumb's value from its current pixel, so the value is clamped even when the pixel
     * is not.
     */
    private void syncValueFromPos(int index) {
        if (index < thumbs.size() && !thumbs.isEmpty()) {
            Thumb t = thumbs.get(index);
            t.setValue(pixelToValue(t.getPixel()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is the padding plus the suggested minimum width, resolved against the parent's
        // spec; the height below adds the box height to the vertical padding.
        int width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);

        // This local shadows the height field, so this.height is the box height and the local is
        // the measured view height.
        int height = resolveSizeAndState(getPaddingBottom() + getPaddingTop() + this.height, heightMeasureSpec, 1);

        setMeasuredDimension(width, height);
        // E.g. width 500, padding 10 on each side and thumbWidth 20 give minPos 20, maxPos 480 and
        // totalPixelsWidth 460.
        minPos = getPaddingLeft() + thumbWidth / 2;
        maxPos = width - getPaddingRight() - thumbWidth / 2;
        totalPixelsWidth = maxPos - minPos;

        // Thumbs are placed at 0 and maxRange only on the first measure, unless setRangeValues
        // chose their values already; later measures keep the values and place them on the new
        // width.
        if (needsInitialLayout) {
            for (int i = 0; i < thumbs.size(); i++) {
                Thumb t = thumbs.get(i);
                t.setValue(maxRange * i);
                t.setPixel(valueToPixel(t.getValue()));
            }
            needsInitialLayout = false;
        } else {
            refreshThumbPos(0);
            refreshThumbPos(1);
        }
    }

    /**
     * Returns true for down, move and up so the gesture keeps coming to this view; any other
     * action returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return true;
        }

        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Saved so ACTION_MOVE can move the thumb by the finger's pixel change rather than
                // to the finger's position.
                lastTouchX = x;
                pressedThumb = findPressedThumb(x);
                if (pressedThumb == -1) {
                    break;
                }
                Thumb t0 = thumbs.get(0);
                Thumb t1 = thumbs.get(1);
                // The touch point is clamped to the track before it is turned into a value.
                x = x < minPos ? minPos : x;
                x = x > maxPos ? maxPos : x;
                float val = pixelToValue(x);

                // A press jumps thumb 0 to the touch point, held within the gap limits: with
                // minRange 50, maxRange 300 and thumb 1 at 800, a touch at value 400 (gap 400)
                // places thumb 0 at 500, and a touch at 780 (gap 20) places it at 750.
                if (pressedThumb == 0) {
                    float delta = t1.getValue() - val;
                    if (delta >= maxRange) {
                        float pix = valueToPixel(t1.getValue() - maxRange);
                        moveThumb(0, pix);
                    } else if (delta <= minRange) {
                        float pix = valueToPixel(t1.getValue() - minRange);
                        moveThumb(0, pix);
                    } else if (delta < maxRange && delta > minRange) {
                        moveThumb(0, x);
                    } else {
                        pressedThumb = -1;
                        break;
                    }
                } else {
                    // Mirror of the thumb 0 case: thumb 1 jumps to the touch point but stays
                    // between minRange and maxRange above thumb 0's value.
                    float delta = val - t0.getValue();
                    if (delta >= maxRange) {
                        float pix = valueToPixel(t0.getValue() + maxRange);
                        moveThumb(1, pix);
                    } else if (delta <= minRange) {
                        float pix = valueToPixel(t0.getValue() + minRange);
                        moveThumb(1, pix);
                    } else if (delta < maxRange && delta > minRange) {
                        moveThumb(1, x);
                    } else {
                        pressedThumb = -1;
                        break;
                    }
                }
                // moveThumb has already sent onValueChanged, so listeners see that call before
                // onStart.
                notifyStart();
                invalidate();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pressedThumb == -1) {
                    break;
                }
                // Pixel change since the previous event; every exit path below stores x in
                // lastTouchX so the next delta starts from here.
                float difference = x - lastTouchX;
                float pixelGap = thumbs.get(1).getPixel() - thumbs.get(0).getPixel();
                // Index 2 drags both thumbs together and keeps their pixelGap; it stops once
                // the thumb on the leading side sits on its end pixel.
                if (pressedThumb == 2) {
                    boolean movingLeft;
                    movingLeft = difference < 0;
                    boolean rightEdgeReached;

                    if (movingLeft && thumbs.get(0).getPixel() == minPos) {
                        lastTouchX = x;
                        return true;
                    }
                    rightEdgeReached = !movingLeft && thumbs.get(1).getPixel() == maxPos;
                    if (rightEdgeReached) {
                        lastTouchX = x;
                        return true;

                    }
                    shiftThumbs(difference, movingLeft, pixelGap);
                    lastTouchX = x;
                    break;
                }

                // A single-thumb drag: newPixel and newValue start at the unclamped position and
                // are then corrected by the checks below, in order.
                Thumb t = thumbs.get(pressedThumb);
                Thumb other = thumbs.get(pressedThumb == 0 ? 1 : 0);
                float newPixel = t.getPixel() + difference;
                float newValue = pixelToValue(newPixel);

                // Gap in whole value units; both values are truncated before subtracting, so the
                // equality checks against minRange compare whole numbers.
                long delta = (long) thumbs.get(1).getValue() - (long) thumbs.get(0).getValue();
                if (pressedThumb == 0) {
                    boolean movingLeft = difference < 0;
                    boolean leftEdgeReached = t.getPixel() == minPos;
                    // When the gap is already at least maxRange, dragging thumb 0 left pulls thumb
                    // 1 along instead of widening the selection. If the gap is larger than
                    // maxRange, the gap passed is the pixel length of maxRange, so thumb 1 lands
                    // exactly maxRange after thumb 0; otherwise the current pixel gap is kept.
                    // Nothing moves once thumb 0 sits on minPos.
                    if (movingLeft && delta >= maxRange) {
                        if (!leftEdgeReached) {
                            float gap;
                            if (delta > maxRange) {
                                gap = other.getPixel() - valueToPixel(other.getValue() - maxRange);
                            } else {
                                gap = thumbs.get(1).getPixel() - thumbs.get(0).getPixel();
                            }
                            shiftThumbs(difference, true, gap);
                        }
                        lastTouchX = x;
                        return true;
                    }
                    // Moving right with the gap exactly at minRange would shrink it below the
                    // limit, so the event is consumed without a move.
                    boolean atMinRange = !movingLeft && delta == minRange;
                    if (atMinRange) {
                        lastTouchX = x;
                        return true;
                    }

                    // Caps a leftward move so the gap never passes maxRange; the next check caps a
                    // rightward move so it never falls below minRange, e.g. minRange 50 and thumb
                    // 1 at 800 turn a target of 780 into 750.
                    if (movingLeft && (long) (other.getValue() - pixelToValue(newPixel)) > maxRange) {
                        newValue = other.getValue() - maxRange;
                        newPixel = valueToPixel(newValue);
                    }

                    if (!movingLeft && (long) (other.getValue() - pixelToValue(newPixel)) < minRange) {
                        newValue = other.getValue() - minRange;
                        newPixel = valueToPixel(newValue);
                    }

                    // Never lets thumb 0 reach or pass thumb 1's pixel; it is pulled back to
                    // minRange before thumb 1.
                    if (newPixel >= other.getPixel()) {
                        newValue = other.getValue() - minRange;
                        newPixel = valueToPixel(newValue);
                    }

                    // The last clamp keeps thumb 0 on the track even if the gap checks above
                    // pushed it past minPos.
                    if (newPixel < minPos) {
                        newPixel = minPos;
                        newValue = pixelToValue(newPixel);
                    }
                    lastTouchX = x;

                } else {
                    // Mirror of the thumb 0 branch: moving right at the maxRange gap pulls thumb 0
                    // along, and moving left at exactly minRange is refused.
                    boolean movingRight = difference > 0;
                    boolean rightEdgeReached = t.getPixel() == maxPos;
                    if (movingRight && delta >= maxRange) {
                        if (!rightEdgeReached) {
                            float gap;
                            if (delta > maxRange) {
                                gap = valueToPixel(other.getValue() + maxRange) - other.getPixel();
                            } else {
                                gap = thumbs.get(1).getPixel() - thumbs.get(0).getPixel();
                            }
                            shiftThumbs(difference, false, gap);
                        }
                        lastTouchX = x;
                        return true;
                    }
                    boolean atMinRange = !movingRight && delta == minRange;
                    if (atMinRange) {
                        lastTouchX = x;
                        return true;
                    }
                    if (!movingRight && (long) (pixelToValue(newPixel) - other.getValue()) < minRange) {
                        newValue = other.getValue() + minRange;
                        newPixel = valueToPixel(newValue);
                    }
                    if (movingRight && (long) (pixelToValue(newPixel) - other.getValue()) > maxRange) {
                        newValue = other.getValue() + maxRange;
                        newPixel = valueToPixel(newValue);
                    }
                    // Keeps thumb 1 strictly right of thumb 0, at minRange after it.
                    if (newPixel <= other.getPixel()) {
                        newValue = other.getValue() + minRange;
                        newPixel = valueToPixel(newValue);
                    }
                    if (newPixel > maxPos) {
                        newPixel = maxPos;
                        newValue = pixelToValue(newPixel);
                    }
                    lastTouchX = x;
                }

                // Value and pixel are written together; listeners get the value truncated to a
                // long.
                t.setValue(newValue);
                t.setPixel(newPixel);
                notifyValueChanged(this, pressedThumb, (long) newValue);
                invalidate();
                break;
            }

            // Only a press that picked a thumb sends onEnd; resetting pressedThumb redraws that
            // thumb at the normal size.
            case MotionEvent.ACTION_UP:
                if (pressedThumb != -1) {
                    notifyEnd();
                    pressedThumb = -1;
                    invalidate();
                }
                break;

            default:
                return false;
        }

        return true;
    }

    private void notifyEnd() {
        // listeners stays null until the first addListener call, so each notify method returns at
        // once before that.
        if (listeners == null) {
            return;
        }
        for (RangeListener listener : listeners) {
            listener.onEnd(this);
        }
    }

    private void notifyValueChanged(RangeSeekBar rangeSeekBar, int pressedThumb, long value) {
        if (listeners == null) {
            return;
        }
        for (RangeListener listener : listeners) {
            listener.onValueChanged(rangeSeekBar, pressedThumb, value);
        }
    }

    private void notifyStart() {
        if (listeners == null) {
            return;
        }
        for (RangeListener listener : listeners) {
            listener.onStart(this);
        }
    }

    /**
     * The index passed to onRangeChanged is the pressedThumb field, not a parameter, so calls from
     * nudgeThumb while no drag is active report -1.
     */
    private void notifyRangeChanged(RangeSeekBar rangeSeekBar, long min, long max) {
        if (listeners == null) {
            return;
        }
        for (RangeListener listener : listeners) {
            listener.onRangeChanged(rangeSeekBar, pressedThumb, min, max);
        }
    }

    /**
     * Clamps both gap limits to the new duration, keeps maxRange >= minRange, and resets the
     * thumbs to 0 and maxRange. E.g. duration 500 with maxRange 1000 gives maxRange 500 and thumbs
     * at 0 and 500. Pixels use the last measured track, so before the first measure they all sit
     * at 0 until onMeasure recomputes them.
     */
    public void setDuration(long val) {
        duration = val;
        if (val < maxRange) {
            maxRange = val;
        }
        if (val < minRange) {
            minRange = val;
        }
        if (maxRange < minRange) {
            maxRange = minRange;
        }
        for (int i = 0; i < thumbs.size(); i++) {
            Thumb t = thumbs.get(i);
            t.setValue(maxRange * i);
            t.setPixel(valueToPixel(t.getValue()));
        }

        invalidate();

    }

    @Override
    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public float getThumbValue(int index) {
        // The index must be 0 or 1 here; List.get throws IndexOutOfBoundsException for an index
        // outside the list.
        return thumbs.get(index).getValue();
    }

    /**
     * The list is created on first use; the same listener may be added more than once and then
     * gets each callback once per copy.
     */
    public void addListener(RangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<RangeListener>();
        }
        listeners.add(listener);
    }

    /**
     * Rejects a non-positive duration, a negative min or max < min and returns false. Accepted
     * values are stored as given, without checking them against duration or the gap limits.
     * Clearing needsInitialLayout makes the next onMeasure keep these values instead of resetting
     * the thumbs to 0 and maxRange.
     */
    public boolean setRangeValues(long min, long max) {
        if (duration <= 0 || min < 0 || max < min) {
            return false;
        }

        Thumb t0 = thumbs.get(0);
        Thumb t1 = thumbs.get(1);
        t0.setValue(min);
        t1.setValue(max);
        needsInitialLayout = false;

        refreshThumbPos(0);
        refreshThumbPos(1);

        invalidate();

        return true;
    }

    /**
     * Clamps both limits to duration and keeps max >= min, then resets the thumbs to 0 and the new
     * maxRange, e.g. duration 1000 and (50, 1500) give limits 50..1000 and thumbs at 0 and 1000.
     */
    public void setRangeLimits(long min, long max) {
        if (duration < max) {
            max = duration;
        }
        if (duration < min) {
            min = duration;
        }
        if (max < min) {
            max = min;
        }

        maxRange = max;
        minRange = min;

        for (int i = 0; i < thumbs.size(); i++) {
            Thumb t = thumbs.get(i);
            t.setValue(maxRange * i);
            t.setPixel(valueToPixel(t.getValue()));
        }

        invalidate();
    }

    private void init() {
        thumbs = Thumb.createThumbs();
        thumbSize = getContext().getResources().getDimensionPixelOffset(R.dimen.range_seek_thumb_height_width);
        pressedThumbSize = getContext().getResources().getDimensionPixelOffset(R.dimen.range_seek_pressed_thumb_height_width);
        borderWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.range_seek_border_width);
        height = getContext().getResources().getDimensionPixelOffset(R.dimen.range_seek_height);

        // Odd sizes are rounded down to even, e.g. 25 becomes 24, so the halves used for circle
        // radii and the track inset are whole pixels.
        if (pressedThumbSize % 2 != 0) {
            pressedThumbSize = (pressedThumbSize / 2) * 2;
        }

        if (thumbSize % 2 != 0) {
            thumbSize = (thumbSize / 2) * 2;
        }

        // The track is inset by half the pressed size, so an enlarged thumb at either end still
        // fits inside the padding.
        thumbWidth = pressedThumbSize;
        if (borderWidth % 2 != 0) {
            borderWidth = (borderWidth / 2) * 2;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);

        needsInitialLayout = true;

        // Shadow Paint
        int shadowBoxPaintColor = ContextCompat.getColor(getContext(), R.color.range_seek_box_shadow_color);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowBoxPaintColor);

        // Line Paint
        int lineColor = ContextCompat.getColor(getContext(), R.color.range_seek_box_line_color);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);

        // Thumb Paint
        int thumbColor = ContextCompat.getColor(getContext(), R.color.range_seek_thumb_color);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(thumbColor);
    }

    public float getThumbPixel(int index) {
        return thumbs.get(index).getPixel();
    }

    /**
     * Moves one thumb by times value units; an index other than 0 or 1 does nothing. When thumb 0
     * moves left, or thumb 1 moves right, while the gap is exactly maxRange, the other thumb is
     * moved by the same amount and onRangeChanged is sent instead of onValueChanged. E.g. thumbs
     * at 200 and 500 with maxRange 300: nudging thumb 0 left by 10 puts them at 190 and 490.
     */
    public void nudgeThumb(int index, long times, boolean left) {

        if (index == 0 || index == 1) {
            boolean bothMoved = false;
            float value;
            float newPix;
            if (index == 0) {
                if (left) {
                    value = getThumbValue(index) - times;
                    newPix = valueToPixel(value);

                    if (newPix <= minPos) {
                        newPix = minPos;
                        value = pixelToValue(newPix);
                    }
                    long delta = (long) (getThumbValue(1) - getThumbValue(0));
                    if (delta == maxRange) {
                        bothMoved = true;
                        float otherValue = value + maxRange;
                        float otherPixel = valueToPixel(otherValue);
                        thumbs.get(1).setValue(otherValue);
                        thumbs.get(1).setPixel(otherPixel);
                    }
                } else {
                    value = getThumbValue(index) + times;
                    newPix = valueToPixel(value);

                    // Moving right, thumb 0 stops at thumb 1's pixel; the gap check below then
                    // pulls it back to minRange, e.g. minRange 50, thumb 1 at 500 and thumb 0 at
                    // 440 nudged by 30 gives 470, which becomes 450.
                    float rightPix = getThumbPixel(1);
                    if (newPix >= rightPix) {
                        newPix = rightPix;
                        value = getThumbValue(1);
                    }
                }
                // Enforces the gap limits against thumb 1's value, which the lines above may have
                // just moved.
                if ((long) (getThumbValue(1) - value) > maxRange) {
                    value = getThumbValue(1) - maxRange;
                    newPix = valueToPixel(value);
                } else if ((long) (getThumbValue(1) - value) < minRange) {
                    value = getThumbValue(1) - minRange;
                    newPix = valueToPixel(value);
                }


                // The edge clamp runs last, so thumb 0 never leaves the track even when the gap
                // check above moved it.
                if (newPix <= minPos) {
                    newPix = minPos;
                    value = pixelToValue(newPix);
                }
            } else {
                // Mirror of thumb 0: moving left, thumb 1 stops at thumb 0's pixel, and moving
                // right at the maxRange gap drags thumb 0 along.
                if (left) {
                    value = getThumbValue(index) - times;
                    newPix = valueToPixel(value);

                    float leftPix = getThumbPixel(0);
                    if (newPix <= leftPix) {
                        newPix = leftPix;
                        value = getThumbValue(0);
                    }

                } else {
                    value = getThumbValue(index) + times;
                    newPix = valueToPixel(value);

                    if (newPix >= maxPos) {
                        newPix = maxPos;
                        value = pixelToValue(newPix);
                    }

                    long delta = (long) (getThumbValue(1) - getThumbValue(0));
                    if (delta == maxRange) {
                        bothMoved = true;
                        float otherValue = value - maxRange;
                        float otherPixel = valueToPixel(otherValue);
                        thumbs.get(0).setValue(otherValue);
                        thumbs.get(0).setPixel(otherPixel);
                    }
                }
                if ((long) (value - getThumbValue(0)) > maxRange) {
                    value = getThumbValue(0) + maxRange;
                    newPix = valueToPixel(value);
                } else if ((long) (value - getThumbValue(0)) < minRange) {
                    value = getThumbValue(0) + minRange;
                    newPix = valueToPixel(value);
                }
                if (newPix >= maxPos) {
                    newPix = maxPos;
                    value = pixelToValue(newPix);
                }
            }
            // Only the nudged thumb is written here; a thumb moved along with it was already
            // updated above.
            thumbs.get(index).setPixel(newPix);
            thumbs.get(index).setValue(value);
            if (bothMoved) {
                notifyRangeChanged(this, (long) thumbs.get(0).getValue(), (long) thumbs.get(1).getValue());
            } else {
                notifyValueChanged(this, index, (long) value);
            }
            invalidate();
        }

    }

    /**
     * Moves the leading thumb by px and places the other at gap from it. The clamps after that
     * can shrink the gap at the far edge. Values are recomputed from the final pixels.
     */
    private void shiftThumbs(float px, boolean left, float gap) {
        Thumb t0 = thumbs.get(0);
        Thumb t1 = thumbs.get(1);
        float leftPixel;
        float rightPixel;
        // The leading thumb, the one on the side of the move, is shifted by px and clamped first;
        // the trailing thumb is then placed at gap from it.
        if (left) {
            leftPixel = t0.getPixel() + px;
            if (leftPixel < minPos) {
                leftPixel = minPos;
            }
            rightPixel = leftPixel + gap;
        } else {
            rightPixel = t1.getPixel() + px;
            if (rightPixel > maxPos) {
                rightPixel = maxPos;
            }
            leftPixel = rightPixel - gap;
        }
        if (leftPixel < minPos) {
            leftPixel = minPos;
        }
        if (rightPixel > maxPos) {
            rightPixel = maxPos;
        }
        t0.setPixel(leftPixel);
        t0.setValue(pixelToValue(leftPixel));

        t1.setPixel(rightPixel);
        t1.setValue(pixelToValue(rightPixel));
        // Listeners get onRangeChanged with both values truncated to longs, not onValueChanged.
        notifyRangeChanged(this, (long) t0.getValue(), (long) t1.getValue());
        invalidate();
    }

    /**
     * Sets the pixel without clamping, derives the value from it, and then notifies listeners and
     * redraws.
     */
    private void moveThumb(int index, float x) {
        Thumb t = thumbs.get(index);
        t.setPixel(x);
        syncValueFromPos(index);
        notifyValueChanged(this, index, (long) thumbs.get(index).getValue());
        invalidate();
    }

    /**
     * Shades from the track start to the type-0 thumb and from any other thumb to the track end.
     * The rectangles run from y 0 to height without the top padding, and nothing is drawn when a
     * thumb sits on its end.
     */
    private void drawOutOfRange(Canvas canvas) {
        for (Thumb t : thumbs) {
            if (t.getType() == 0) {
                float pix = t.getPixel();
                if (pix > minPos) {
                    canvas.drawRect(new Rect(minPos, 0, (int) pix, height), shadowPaint);
                }
            } else {
                float pix = t.getPixel();
                if (pix < maxPos) {
                    canvas.drawRect(new Rect((int) pix, 0, maxPos, height), shadowPaint);
                }

            }
        }
    }

    /**
     * Each thumb catches touches within twice thumbWidth on either side. A touch in exactly one
     * zone returns that thumb's type. A touch in both zones picks thumb 0 only when it lies more
     * than half thumbWidth left of it, and thumb 1 only when it lies that far right of thumb 1.
     * Otherwise the fallback picks the nearer thumb, with ties going to 1, or the outer thumb for
     * touches outside the pair. E.g. thumbWidth 20 with thumbs at 100 and 150: a touch at 125 is
     * in both zones and beyond neither margin, and with equal distances it picks thumb 1.
     */
    private int findPressedThumb(float pix) {
        float currPix;
        if (thumbs.isEmpty()) {
            return -1;
        }
        boolean inBothZones = false;
        int ret = -1;
        for (int i = 0; i < thumbs.size(); i++) {
            currPix = thumbs.get(i).getPixel();
            float max = currPix + thumbWidth * 2;
            float min = currPix - thumbWidth * 2;
            if (pix >= min && pix <= max) {
                if (ret > -1) {
                    inBothZones = true;
                    ret = -1;
                } else {
                    ret = thumbs.get(i).getType();
                }
            }
        }

        if (inBothZones) {
            double x = thumbs.get(0).getPixel() - thumbWidth * 0.5;
            if (pix <= x) {
                ret = 0;
            } else {
                x = thumbs.get(1).getPixel() + thumbWidth * 0.5;
                if (pix >= x) {
                    ret = 1;
                }
            }
        }
        if (ret == -1) {
            boolean contained = pix >= thumbs.get(0).getPixel() && pix <= thumbs.get(1).getPixel();
            if (contained) {

                if (Math.abs(pix - thumbs.get(0).getPixel()) < Math.abs(pix - thumbs.get(1).getPixel())) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            } else {
                if (pix < thumbs.get(0).getPixel()) {
                    ret = 0;
                } else if (pix > thumbs.get(1).getPixel()) {
                    ret = 1;
                }
            }
        }

        return ret;
    }

    /**
     * Draws the box's top and bottom edges across the selection, a vertical edge at each thumb,
     * and a circle on each thumb; the circle of the pressed thumb uses the pressed size.
     */
    private void drawThumbs(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            Thumb left = thumbs.get(0);
            Thumb right = thumbs.get(1);
            canvas.drawRect(left.getPixel(), getPaddingTop(), right.getPixel() + borderWidth, getPaddingTop() + borderWidth, linePaint);
            canvas.drawRect(left.getPixel(), getPaddingTop() + height - borderWidth, right.getPixel() + borderWidth / 2, getPaddingTop() + height + borderWidth, linePaint);
            canvas.drawRect(left.getPixel(), getPaddingTop(), left.getPixel() + borderWidth, getPaddingTop() + height + borderWidth, linePaint);
            canvas.drawRect(right.getPixel(), getPaddingTop(), right.getPixel() + borderWidth, getPaddingTop() + height + borderWidth, linePaint);
            canvas.drawCircle(left.getPixel(), (getPaddingTop() + height) / 2f, (pressedThumb == 0 ? pressedThumbSize : thumbSize) / 2, thumbPaint);
            canvas.drawCircle(right.getPixel(), (getPaddingTop() + height) / 2f, (pressedThumb == 1 ? pressedThumbSize : thumbSize) / 2, thumbPaint);
        }
    }


}
