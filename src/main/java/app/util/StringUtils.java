package app.util;

import java.util.regex.Pattern;

/** Utility methods for {@link String} objects. */
public class StringUtils {
  static {
    Pattern.compile("\\$\\{(.*?)\\}");
  }

  /**
   * Returns {@code true} if the {@code value} is {@linkplain String#isEmpty() empty} or null or whitespace.
   */
  public static boolean isEmptyOrBlank(String value) {
    // Null, "" and "  " all count as empty.
    return value == null || value.trim().isEmpty();
  }
}
