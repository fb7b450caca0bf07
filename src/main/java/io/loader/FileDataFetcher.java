package io.loader;

import java.io.File;

/**
 * A simple resource that holds a {@link File}.
 */
public class FileDataFetcher extends com.bumptech.glide.load.resource.SimpleResource<File> {

    /**
     * Passes the file straight to the superclass as the held value.
     */
    public FileDataFetcher(File file) {
        super(file);
    }
}
