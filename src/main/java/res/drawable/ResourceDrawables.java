/*
 * Loads a drawable by resource id through AppCompat and falls back to ResourcesCompat.
 * loadDrawable takes the caller's context and the context of the package that owns the drawable.
 * loadThemed uses one context and applies the given theme. Both go through loadInternal, which
 * picks the path and handles the failures.
 */
package res.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import androidx.appcompat.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import androidx.core.content.res.ResourcesCompat;

public final class ResourceDrawables {
    // Cleared once the compat drawable loader turns out to be missing.
    private static volatile boolean useResourceCompat = true;

    public static Drawable loadDrawable(
            Context ctx,
            Context packageContext, int drawableId) {
        return loadInternal(ctx, packageContext, drawableId, null);
    }

    /**
     * The context is wrapped in a ContextThemeWrapper only when a theme is given; otherwise the
     * package context is used as is.
     */
    private static Drawable loadWithThemeWrapper(
            Context packageContext, int drawableId, Resources.Theme theme) {
        return AppCompatResources.getDrawable(theme != null ?
                        new ContextThemeWrapper(packageContext, theme) :
                        packageContext,
                drawableId);
    }

    public static Drawable loadThemed(
            Context ctx, int drawableId, Resources.Theme theme) {
        return loadInternal(ctx, ctx, drawableId, theme);
    }

    private static Drawable loadFromLegacy(
            Context packageContext, int drawableId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(packageContext.getResources(), drawableId, theme);
    }

    private static Drawable loadInternal(
            Context ctx, Context packageContext, int drawableId, Resources.Theme theme) {
        try {
            // Once a NoClassDefFoundError clears the flag, every later call skips AppCompat and
            // goes straight to the legacy path.
            if (useResourceCompat) {
                return loadWithThemeWrapper(packageContext, drawableId, theme);
            }
        } catch (NoClassDefFoundError ex) {
            useResourceCompat = false;
        } catch (IllegalStateException ex) {
            // An IllegalStateException is rethrown when both contexts share a package name;
            // otherwise ContextCompat loads the drawable from the other package's context.
            if (ctx.getPackageName().equals(packageContext.getPackageName())) {
                throw ex;
            }
            // the drawable belongs to another package, so load it through that package's context
            return ContextCompat.getDrawable(packageContext, drawableId);
        } catch (Resources.NotFoundException ex) {
            // ignored
        }
        // Reached when the flag is off, the class is missing or the resource was not found. A null
        // theme is replaced by the package context's own theme.
        return loadFromLegacy(packageContext, drawableId,
                theme == null ? packageContext.getTheme() : theme);
    }
}
