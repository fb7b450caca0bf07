/*
 * A resource wrapper for a plain Drawable that takes its size estimate and its class from the
 * wrapped drawable.
 */
package res.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class DrawableResource extends DrawableResourceBase<Drawable> {
    private DrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Resource<Drawable> wrap(Drawable drawable) {
        // Returns null for a null drawable instead of letting the base constructor's checkNotNull
        // throw.
        return drawable != null ? new DrawableResource(drawable) : null;
    }

    @Override
    public int getSize() {
        // Estimates 4 bytes per pixel from the intrinsic size, e.g. 10x20 gives 800. A zero or
        // negative product becomes 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
