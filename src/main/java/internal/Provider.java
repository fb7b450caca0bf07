/*
 * Same one-method shape as lazy.Supplier and inject.Factory, in another package.
 */
package internal;

/** Provides a value of T. */
public interface Provider<T> {

    T get();
}
