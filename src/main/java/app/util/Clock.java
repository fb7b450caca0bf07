/*
 * Abstraction over three system time sources, so callers can be handed a different implementation.
 */
package app.util;

public interface Clock {
    long elapsedRealtime();

    long currentTimeMillis();

    long nanoTime();
}
