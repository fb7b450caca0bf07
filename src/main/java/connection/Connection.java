package connection;

/** The connection type that SynchronizedProvider's factories make. */
public interface Connection {
}
