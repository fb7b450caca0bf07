package app.util;

/** Utility methods for {@link String} objects. */
public class StringUtils {
  /**
   * Returns {@code true} if the {@code value} is {@linkplain String#isEmpty() empty} or null or whitespace.
   */
  public static boolean isEmptyOrBlank(String value) {
    // Null, "" and "  " all count as empty.
    return value == null || value.trim().isEmpty();
  }
}
