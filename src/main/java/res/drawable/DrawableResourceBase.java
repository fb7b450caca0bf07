/*
 * A base Glide resource that holds a non-null drawable. initialize prepares the underlying bitmap
 * for drawing, and get hands out a new instance whenever the drawable has a constant state.
 */
package res.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

public abstract class DrawableResourceBase<T extends Drawable>
        implements Resource<T>, Initializable {
    protected final T drawable;

    public DrawableResourceBase(T drawable) {
        // checkNotNull throws on a null drawable, so every subclass can use the field without null
        // checks.
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    public void initialize() {
        T current = drawable;
        // A bitmap drawable prepares its own bitmap, and a GIF prepares its first frame; other
        // drawables are left alone.
        if (current instanceof BitmapDrawable) {
            ((BitmapDrawable) current).getBitmap().prepareToDraw();
        } else if (current instanceof GifDrawable) {
            ((GifDrawable) current).getFirstFrame().prepareToDraw();
        }
    }

    @Override
    public final T get() {
        // newDrawable builds a separate instance from the shared constant state, so each caller
        // gets its own object. Without a constant state, the same stored drawable is returned.
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        }
        return (T) constantState.newDrawable();
    }
}
