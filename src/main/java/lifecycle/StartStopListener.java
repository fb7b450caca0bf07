/*
 * ManagerListener that forwards start to the Lifecycle's onStart but ignores stop.
 */
package lifecycle;

class StartStopListener implements ManagerListener {
    @Override
    public void onStart(Lifecycle lifecycle) {
        lifecycle.onStart();
    }

    @Override
    public void onStop(Lifecycle lifecycle) {
    }
}
