/*
 * Lifecycle that also declares a listener receiving the connected state as a boolean.
 */
package lifecycle;

public interface ConnectivityMonitor extends Lifecycle {
    interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
