package app.util;

import androidx.annotation.RecentlyNonNull;

/**
 * A test applied to a value.
 *
 * @param <T> The type of entity to test.
 */
public interface Predicate<T> {
  /**
   * Returns {@code true} if {@code object} should be allowed, {@code false} otherwise.
   */
  boolean apply(@RecentlyNonNull T object);
}
