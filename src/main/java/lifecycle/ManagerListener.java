/*
 * Receives a Lifecycle at start and at stop so the implementer can act on it.
 */
package lifecycle;

public interface ManagerListener {
    void onStart(Lifecycle lifecycle);
    void onStop(Lifecycle lifecycle);
}
