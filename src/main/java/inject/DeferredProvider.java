/*
 * The value reaches callers only through the handler, never as a return value.
 */
package inject;

import java.util.function.Consumer;

/** Runs each callback with the value once it is available. */
public interface DeferredProvider<T> {

    void whenAvailable(Consumer<DeferredValue<T>> handler);
}
