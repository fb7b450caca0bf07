/*
 * Seek bar whose setEnabled only gates touch input: it stores the flag without calling the parent,
 * so touches are ignored while false but the widget's own enabled state is left unchanged.
 * getThumb returns the drawable last passed to setThumb.
 */
package com.calvoto.bestmp3audioeditor.cutvideoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TSeekBar extends AppCompatSeekBar {
    private Drawable thumbDrawable;
    private boolean touchEnabled = true;

    public TSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getThumb() {
        return this.thumbDrawable;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.touchEnabled && super.onTouchEvent(event);
    }

    public void setEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }
}
