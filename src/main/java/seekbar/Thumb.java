/*
 * Models the two thumbs of a range bar. Because the constructor is private, createThumbs is the
 * only way to get thumbs, and it gives each one its list index as its type. Value and pixel are
 * plain mutable fields that start at 0 until a caller sets them.
 */
package seekbar;

import java.util.ArrayList;
import java.util.List;

/**
 * One thumb of the range seek bar: its value (in the bar's units), its pixel position and which edge it is.
 */
public class Thumb {

    private final int type;
    private float value;
    private float pixel;

    private Thumb(int type) {
        this.type = type;
    }

    /**
     * The two thumbs of a range: index 0 is the left edge, index 1 the right edge.
     */
    public static List<Thumb> createThumbs() {
        List<Thumb> thumbs = new ArrayList<>();
        // The loop index becomes the type, so a thumb's list position and getType always agree.
        for (int i = 0; i < 2; i++) {
            thumbs.add(new Thumb(i));
        }
        return thumbs;
    }

    /**
     * 0 for the left thumb, 1 for the right one.
     */
    public int getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getPixel() {
        return pixel;
    }

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }
}
