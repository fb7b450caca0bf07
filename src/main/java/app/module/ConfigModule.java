/*
 * Adds a no-op hook for setting GlideBuilder options on top of the registry hook, with manifest
 * parsing left on by default.
 */
package app.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class ConfigModule extends RegistryModule {
    public boolean isManifestParsingEnabled() {
        return true;
    }

    public void applyOptions(Context context, GlideBuilder builder) {
    }
}
