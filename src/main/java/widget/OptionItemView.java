/*
 * Builds its children in code: a vertical, centred LinearLayout with 8 dp padding that holds a 32
 * dp square ImageView above a centred 12 sp TextView. setIcon and setTitle only change those two
 * children.
 */
package widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cell of an options grid: an icon above its title. The whole cell takes the clicks.
 */
public class OptionItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView title;

    public OptionItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable, so the layout itself takes the press state and the click.
        setClickable(true);
        // dp are converted to pixels with the screen density, and the cast truncates. For example,
        // 8 dp at density 2.0 give 16 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        icon = new ImageView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        addView(icon, new LayoutParams(size, size));

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        // The text size is given in sp, so it also scales with the user's font size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
