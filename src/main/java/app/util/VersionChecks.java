package app.util;

import android.os.Build;

/**
 * Provides helper methods for checking the version of platform.
 *
 * All of the {@code isAtLeastApiX} methods return {@code true} if the current API level is greater
 * than or equal to X.
 */
public final class VersionChecks {
  /**
   * Returns true if we're running on Android Ice Cream Sandwich MR-1 (Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) or
   * higher.
   */
  public static boolean isAtLeastApi15() {
    // VERSION_CODES are compile-time ints, so these checks run on devices older than the named
    // release.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
  }

  /**
   * Returns true if we're running on Android Jelly Bean MR-1 (Build.VERSION_CODES.JELLY_BEAN_MR1)
   * or higher.
   */
  public static boolean isAtLeastApi17() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  /**
   * Returns true if we're running on Android Jelly Bean MR-2 (Build.VERSION_CODES.JELLY_BEAN_MR2)
   * or higher.
   */
  public static boolean isAtLeastApi18() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }

  /**
   * Returns true if we're running on Android KitKat (Build.VERSION_CODES.KITKAT)
   * or higher.
   */
  public static boolean isAtLeastApi19() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  /**
   * Returns true if we're running on Android KitKat Watch (Build.VERSION_CODES.KITKAT_WATCH)
   * or higher.
   */
  public static boolean isAtLeastApi20() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
  }

  /**
   * Returns true if we're running on Android Jelly Bean (Build.VERSION_CODES.JELLY_BEAN)
   * or higher.
   */
  public static boolean isAtLeastApi16() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * Returns true if we're running on API level 21 or higher.
   */
  public static boolean isAtLeastApi21() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Always returns true.
   */
  public static boolean alwaysTrue() {
    // No level check is made; the result does not depend on the device.
    return true;
  }

  /**
   * Returns true if we're running on Android M (Build.VERSION_CODES.M)
   * or higher.
   */
  public static boolean isAtLeastApi23() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Returns true if we're running on Android N (Build.VERSION_CODES.N)
   * or higher.
   */
  public static boolean isAtLeastApi24() {
    // Each check uses >=, so API 25 passes isAtLeastApi24 but fails isAtLeastApi26.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  /**
   * Returns true if we're running on Android O (Build.VERSION_CODES.O)
   * or higher.
   */
  public static boolean isAtLeastApi26() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  /**
   * Returns true if we're running on Android R (Build.VERSION_CODES.R)
   * or higher.
   */
  public static boolean isAtLeastApi30() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
  }
}
