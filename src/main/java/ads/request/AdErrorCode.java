/*
 * Enumerates the ways an ad request can fail, and pairs each constant with a fixed message.
 */
package ads.request;

import androidx.annotation.RecentlyNonNull;

/**
 * A collection of error codes describing why an ad request failed.
 */
public enum AdErrorCode {

    @RecentlyNonNull
    INVALID_REQUEST("Invalid Ad request."),

    @RecentlyNonNull
    NO_FILL("Ad request successful, but no ad returned due to lack of ad inventory."),

    @RecentlyNonNull
    NETWORK_ERROR("A network error occurred."),

    @RecentlyNonNull
    INTERNAL_ERROR("There was an internal error.");

    private final String message;

    AdErrorCode(final String message) {
        this.message = message;
    }

    /**
     * Returns the message instead of the constant name, so logging or concatenating a code prints
     * its sentence.
     */
    @RecentlyNonNull
    @Override
    public String toString() {
        return message;
    }

}
