/*
 * Wraps a Google Mobile Ads AdSize and hands width, height, equality, hashing and text straight to
 * it, with six preset sizes built through the private constructor.
 */
package ads.request;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdSize;

/**
 * Deprecated wrapper around an {@link AdSize}.
 */
@Deprecated
public final class AdSizeCompat {

    /**
     * Passes width -1 and height -2 to AdSize unchanged; nothing here checks or converts them.
     */
    @RecentlyNonNull
    public static final AdSizeCompat BANNER_SMART = new AdSizeCompat(-1, -2, "mb");

    @RecentlyNonNull
    public static final AdSizeCompat BANNER = new AdSizeCompat(320, 50, "mb");

    @RecentlyNonNull
    public static final AdSizeCompat MEDIUM_RECTANGLE = new AdSizeCompat(300, 250, "as");

    @RecentlyNonNull
    public static final AdSizeCompat FULL_BANNER = new AdSizeCompat(468, 60, "as");

    @RecentlyNonNull
    public static final AdSizeCompat LEADERBOARD = new AdSizeCompat(728, 90, "as");

    @RecentlyNonNull
    public static final AdSizeCompat WIDE_SKYSCRAPER = new AdSizeCompat(160, 600, "as");

    private final AdSize adSize;

    // The type tag is accepted but not stored.
    private AdSizeCompat(final int width, final int height, final String type) {
        this(new AdSize(width, height));
    }

    /**
     * Equality compares the wrapped AdSize objects, so any wrapper around a 320 by 50 AdSize
     * equals BANNER; a null argument fails instanceof and gives false.
     */
    @Override
    public boolean equals(@RecentlyNonNull final Object obj) {
        if(!(obj instanceof AdSizeCompat)) {
            return false;
        }

        final AdSizeCompat adSizeCompat = (AdSizeCompat) obj;
        return adSize.equals(adSizeCompat.adSize);
    }

    /**
     * Delegates to the same AdSize that equals compares, so equal wrappers hash alike.
     */
    @Override
    public int hashCode() {
        return adSize.hashCode();
    }

    @RecentlyNonNull
    @Override
    public String toString() {
        return adSize.toString();
    }

    public int getWidth() {
        return adSize.getWidth();
    }

    public int getHeight() {
        return adSize.getHeight();
    }

    /**
     * Every other constructor ends up here.
     */
    public AdSizeCompat(@RecentlyNonNull final AdSize adSize) {
        this.adSize = adSize;
    }
}
