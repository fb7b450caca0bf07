/*
 * Wrapper.wrap returns one that calls its Factory once and caches the result.
 */
package lazy;

/** Supplies a value of T. */
public interface Supplier<T> {

    T get();
}
