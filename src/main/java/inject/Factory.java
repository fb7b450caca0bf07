/*
 * Wrapper.wrap turns one into a Supplier that calls it only once.
 */
package inject;

/** Makes a value each time it is asked. */
public interface Factory<T> {

    T get();
}
