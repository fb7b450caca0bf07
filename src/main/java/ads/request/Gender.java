/*
 * Lists three gender values, with UNKNOWN as one separate choice among them.
 */
package ads.request;

import androidx.annotation.RecentlyNonNull;

public enum Gender {

    @RecentlyNonNull
    UNKNOWN,

    @RecentlyNonNull
    MALE,

    @RecentlyNonNull
    FEMALE
}
