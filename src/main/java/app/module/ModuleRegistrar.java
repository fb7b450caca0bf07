/*
 * Deprecated contract pairing the two module hooks: registering components into Glide's Registry
 * and applying options to a GlideBuilder.
 */
package app.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface ModuleRegistrar {

    void registerComponents(Context context, Glide glide, Registry registry);

    void applyOptions(Context context, GlideBuilder builder);
}
