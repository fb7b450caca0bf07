/*
 * Builds a SyncResult on each get() call from two connections, a handler and settings taken from
 * their factories. The name factory is passed to Wrapper.wrap rather than being asked for a value.
 * The constructor and create only store the factories, and createFromParts does the assembly.
 */
package provider;

import connection.Connection;

import internal.Wrapper;
import internal.Provider;

import lazy.Supplier;

import inject.Factory;

public final class SynchronizedProvider implements Provider<SyncResult> {
    private final Factory<Connection> firstConnectionProvider;
    private final Factory<Connection> secondConnectionProvider;
    private final Factory<Handler> handlerProvider;
    private final Factory<Settings> settingsProvider;
    private final Factory<String> nameProvider;

    public SynchronizedProvider(Factory<Connection> firstConnectionFactory, Factory<Connection> secondConnectionFactory, Factory<Handler> handlerFactory, Factory<Settings> settingsFactory, Factory<String> nameFactory) {
        this.firstConnectionProvider = firstConnectionFactory;
        this.secondConnectionProvider = secondConnectionFactory;
        this.handlerProvider = handlerFactory;
        this.settingsProvider = settingsFactory;
        this.nameProvider = nameFactory;
    }

    public static SynchronizedProvider create(Factory<Connection> firstConnectionFactory, Factory<Connection> secondConnectionFactory, Factory<Handler> handlerFactory, Factory<Settings> settingsFactory, Factory<String> nameFactory) {
        return new SynchronizedProvider(firstConnectionFactory, secondConnectionFactory, handlerFactory, settingsFactory, nameFactory);
    }

    /**
     * Handler and settings arrive as Object and are cast here, so a value of another type throws
     * ClassCastException at run time.
     */
    public static SyncResult createFromParts(Connection firstConnection, Connection secondConnection, Object handler, Object settings, Supplier<String> supplier) {
        return new SyncResult(firstConnection, secondConnection, (Handler) handler, (Settings) settings, supplier);
    }

    @Override // internal.Provider
    public SyncResult get() {
        // Arguments are evaluated left to right, so each of the first four factories is called
        // once per get(). No name is fetched here.
        return createFromParts(this.firstConnectionProvider.get(), this.secondConnectionProvider.get(), this.handlerProvider.get(), this.settingsProvider.get(), Wrapper.wrap(this.nameProvider));
    }
}
