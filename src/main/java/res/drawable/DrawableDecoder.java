/*
 * A Glide decoder that takes any Drawable and returns it wrapped as a resource without changing
 * it. Width, height and options are ignored.
 */
package res.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {
    @Override
    public Resource<Drawable> decode(Drawable source, int width, int height,
                                     Options options) {
        // A null source yields a null resource.
        return DrawableResource.wrap(source);
    }

    @Override
    public boolean handles(Drawable source, Options options) {
        return true;
    }
}
