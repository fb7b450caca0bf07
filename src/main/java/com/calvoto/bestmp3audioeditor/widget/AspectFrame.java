/*
 * Frame layout that forces its measured size to a width-to-height ratio, read from the aspect
 * attribute or set through setAspectRatio. onMeasure shrinks one side of the offered content area
 * to fit the ratio, with padding left out, and passes exact specs to the frame's own measuring. A
 * ratio of zero turns the fitting off.
 */
package com.calvoto.bestmp3audioeditor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvoto.bestmp3audioeditor.R;

/**
 * The type Aspect frame.
 */
public class AspectFrame extends FrameLayout {

    /**
     * Width divided by height; zero disables fitting, and the constructor replaces this default
     * when the aspect attribute is set.
     */
    private float aspectRatio = 1.7777778f;

    /**
     * Instantiates a new Aspect frame.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AspectFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings({"SuspiciousNameCombination"})
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height <= 0) {
                height = 1;
            }
            int paddingWidth = getPaddingLeft() + getPaddingRight();
            int paddingHeight = getPaddingTop() + getPaddingBottom();

            width -= paddingWidth;
            height -= paddingHeight;

            double ratio = ((double) width) / height;
            // Positive when the content area is too tall for the ratio, negative when it is too
            // wide; within 1% the offered specs are used unchanged.
            double difference = aspectRatio / ratio - 1;

            if (Math.abs(difference) < 0.01d) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Example with ratio 1.7777778 and a 1000 by 1000 content area: the current ratio is 1
            // and the difference about 0.78, so height becomes (int)(1000 / 1.7777778) = 562 and
            // width stays 1000.
            if (difference > 0) {
                height = (int) (width / aspectRatio);
            } else {
                width = (int) (height * aspectRatio);
            }

            // Padding is added back so the exact specs cover the whole view, not only the content.
            height += paddingHeight;
            width += paddingWidth;

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets aspect ratio.
     *
     * @param aspectRatio the aspect ratio
     */
    public void setAspectRatio(float aspectRatio) {
        // Negative ratios are rejected; zero is accepted and disables fitting.
        if (aspectRatio < 0f) {
            throw new IllegalArgumentException();
        }
        // Only a changed ratio triggers a new layout pass.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Instantiates a new Aspect frame.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public AspectFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.aspect});
        aspectRatio = a.getFloat(0, aspectRatio);
        a.recycle();
    }
}
