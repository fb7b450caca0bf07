package com.calvoto.bestmp3audioeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calvoto.bestmp3audioeditor.R;

/**
 * The type Aspect ratio linear.
 */
public class AspectRatioLinear extends LinearLayout {

    /**
     * 1 makes the layout square by default; 0 disables the ratio.
     */
    private float aspectRatio = 1f;

    /**
     * Instantiates a new Aspect ratio linear.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AspectRatioLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.aspect});
        aspectRatio = a.getFloat(0, aspectRatio);
        a.recycle();
    }

    /**
     * Gets aspect ratio.
     *
     * @return the aspect ratio
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first; the ratio is applied to its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio == 0f)
            return;// no ratio set, keep the measured size

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float measuredRatio = (float) width / (float) height;

        // 1 means the measured size already fits. Example: ratio 1.5 with a 900x900 measure gives
        // 1.5, so height becomes 600.
        float matchRatio = aspectRatio / measuredRatio;

        // Within 1% the first measure is kept, which avoids a second pass.
        if (Math.abs(matchRatio - 1) <= 0.01f) {
            return; //  don't change a thing
        }


        // Width is kept and only height is derived from it.
        int newHeight = (int) ((float) width / aspectRatio);

        // Measures again with both sizes fixed so children lay out inside the corrected height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }


    /**
     * Sets aspect ratio.
     *
     * @param aspectRatio the aspect ratio
     */
    public void setAspectRatio(float aspectRatio) {
        // Layout is requested only when the value changes.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
