package io.loader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.File;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decodes a {@link File} into a resource that holds the same {@link File}.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(File model, int width, int height, Options options) {
        // Width, height and options are ignored; the File is wrapped unchanged.
        return new FileDataFetcher(model);
    }

    @Override
    public boolean handles(File model, Options options) {
        // Accepts every File, so this decoder is always chosen for File models.
        return true;
    }
}
