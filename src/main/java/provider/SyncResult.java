/*
 * Bundles two connections, a handler, settings and a Supplier of the name. All five fields are
 * final and set once by the constructor, which accepts any value it is given, null included,
 * without checks.
 */
package provider;

import connection.Connection;
import lazy.Supplier;

/** What SynchronizedProvider makes from its factories' values. */
public final class SyncResult {

    public final Connection firstConnection;
    public final Connection secondConnection;
    public final Handler handler;
    public final Settings settings;
    public final Supplier<String> name;

    public SyncResult(Connection firstConnection, Connection secondConnection, Handler handler, Settings settings, Supplier<String> name) {
        this.firstConnection = firstConnection;
        this.secondConnection = secondConnection;
        this.handler = handler;
        this.settings = settings;
        this.name = name;
    }
}
