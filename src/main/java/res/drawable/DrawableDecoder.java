package res.drawable;

import android.graphics.drawable.Drawable;

import decode.DecodeOptions;
import decode.Decoder;

import engine.Resource;

/**
 * Passes the drawable through unchanged. Width, height and options are ignored.
 */
public class DrawableDecoder implements Decoder<Drawable, Drawable> {
    @Override
    public Resource<Drawable> decode(Drawable source, int width, int height,
                                     DecodeOptions options) {
        return DrawableResource.wrap(source);
    }

    @Override
    public boolean handles(Drawable source, DecodeOptions options) {
        // Accepts every drawable source.
        return true;
    }
}
