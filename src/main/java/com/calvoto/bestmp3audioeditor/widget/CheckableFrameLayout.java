/*
 * Frame layout that keeps a checked flag and, while the flag is set, adds both the activated and
 * the checked state to its drawable state, so state-list drawables on it can react.
 */
package com.calvoto.bestmp3audioeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * The type Checkable frame layout.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
    private boolean checked;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_activated,
            android.R.attr.state_checked
    };

    /**
     * Instantiates a new Checkable frame layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved because CHECKED_STATE_SET has two entries to merge.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (checked)
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values return early; a real change redraws and rebuilds the drawable state through
        // onCreateDrawableState.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
