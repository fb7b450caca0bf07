/*
 * ConnectivityMonitor whose three lifecycle callbacks all return without doing anything.
 */
package lifecycle;

class NoOpConnectivityMonitor implements ConnectivityMonitor {
    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy() { }
}
