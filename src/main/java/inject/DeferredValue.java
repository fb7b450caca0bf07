/*
 * Handlers call get to read the value handed to them.
 */
package inject;

/** A value that a DeferredProvider hands to its callbacks once it is available. */
public interface DeferredValue<T> {

    T get();
}
