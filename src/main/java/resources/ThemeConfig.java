/*
 * Holds appearance settings such as state drawables, text styling, typefaces and layout values,
 * each exposed only through a getter. The nested builder is the only code that writes fields, and
 * it sets just the icon and selected drawables. Every other field keeps its Java default, null for
 * drawables and typefaces and zero for the numbers.
 */
package resources;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class ThemeConfig {
    private ColorDrawable selectedDrawable;
    private ColorDrawable pressedDrawable;
    private ColorDrawable iconDrawable;
    private ColorDrawable disabledDrawable;
    private ColorDrawable backgroundDrawable;
    private int textColor;
    private float textSize;
    private Typeface normalTypeface;
    private Typeface boldTypeface;
    private Typeface italicTypeface;
    private Typeface customTypeface;
    private float alpha;
    private float elevation;
    private int iconPadding;
    private int gravity;
    private float lineSpacing;
    private int maxLines;

    public int getTextColor() {
        return textColor;
    }

    public Typeface getItalicTypeface() {
        return italicTypeface;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public Typeface getCustomTypeface() {
        return customTypeface;
    }

    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * A built config returns 0 here, since nothing assigns maxLines.
     */
    public int getMaxLines() {
        return maxLines;
    }

    public ColorDrawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public ColorDrawable getIconDrawable() {
        return iconDrawable;
    }

    public float getElevation() {
        return elevation;
    }

    public ColorDrawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public int getIconPadding() {
        return iconPadding;
    }
    public ColorDrawable getPressedDrawable() {
        return pressedDrawable;
    }
    public ColorDrawable getDisabledDrawable() {return disabledDrawable;}
    public Typeface getNormalTypeface() {return normalTypeface;}

    /**
     * Builder for ThemeConfig
     */
    public static class ThemeConfigBuilder {
        /**
         * Each builder creates one instance and build returns that same object, so calling a
         * setter after build changes the config already returned, and calling build twice yields
         * one shared object.
         */
        private ThemeConfig config = new ThemeConfig();

        /**
         * Returns this so setter calls can be chained; a null argument is stored as null.
         */
        public ThemeConfigBuilder setIconDrawable(ColorDrawable iconDrawable) {
            config.iconDrawable = iconDrawable;
            return this;
        }

        public ThemeConfigBuilder setSelectedDrawable(ColorDrawable selectedDrawable) {
            config.selectedDrawable = selectedDrawable;
            return this;
        }

        public ThemeConfig build() {
            return config;
        }
    }
}
