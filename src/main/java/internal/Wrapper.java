/*
 * Adapts a Factory into a Supplier that caches its first result.
 */
package internal;

import inject.Factory;
import lazy.Supplier;

public final class Wrapper {

    private Wrapper() {
    }

    /** A supplier that asks the factory on its first get() and keeps that value. */
    public static <T> Supplier<T> wrap(final Factory<T> factory) {
        return new Supplier<T>() {
            // A separate flag lets a null from the factory be cached too, so the factory is called
            // only once.
            private boolean asked;
            private T value;

            @Override
            public T get() {
                if (!asked) {
                    value = factory.get();
                    asked = true;
                }
                return value;
            }
        };
    }
}
