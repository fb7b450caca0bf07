// Stand-in for androidx.annotation.RecentlyNullable (a nullness marker that no Maven registry serves).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a value that may be null. Carries no behaviour. */
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
