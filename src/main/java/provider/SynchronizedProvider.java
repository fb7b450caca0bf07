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

    /**
     * Both connection factories share one type, so swapping them still compiles.
     */
    public SynchronizedProvider(Factory<Connection> factory, Factory<Connection> factory2, Factory<Handler> factory3, Factory<Settings> factory4, Factory<String> factory5) {
        this.firstConnectionProvider = factory;
        this.secondConnectionProvider = factory2;
        this.handlerProvider = factory3;
        this.settingsProvider = factory4;
        this.nameProvider = factory5;
    }

    public static SynchronizedProvider create(Factory<Connection> factory, Factory<Connection> factory2, Factory<Handler> factory3, Factory<Settings> factory4, Factory<String> factory5) {
        return new SynchronizedProvider(factory, factory2, factory3, factory4, factory5);
    }

    public static SyncResult createFromParts(Connection connection, Connection connection2, Object handler, Object settings, Supplier<String> supplier) {
        // Handler and settings arrive as Object and are cast here, so a wrong type fails with
        // ClassCastException at runtime, not at compile time.
        return new SyncResult(connection, connection2, (Handler) handler, (Settings) settings, supplier);
    }

    @Override // internal.Provider
    public SyncResult get() {
        // Each call asks every factory again; the name factory is handed to Wrapper.wrap rather
        // than called here.
        return createFromParts(this.firstConnectionProvider.get(), this.secondConnectionProvider.get(), this.handlerProvider.get(), this.settingsProvider.get(), Wrapper.wrap(this.nameProvider));
    }
}
