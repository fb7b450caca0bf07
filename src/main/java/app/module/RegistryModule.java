/*
 * Base class whose only hook, registering components into Glide's Registry, does nothing unless a
 * subclass overrides it.
 */
package app.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class RegistryModule {
    public void registerComponents(
            Context context, Glide glide, Registry registry) {
    }
}
