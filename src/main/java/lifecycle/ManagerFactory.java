/*
 * Builds a ConnectivityMonitor from a Context and the listener given to it.
 */
package lifecycle;

import android.content.Context;

public interface ManagerFactory {
    ConnectivityMonitor createManager(Context context, ConnectivityMonitor.ConnectivityListener listener);
}
