/*
 * Declares start, stop and destroy callbacks; this interface enforces no call order.
 */
package lifecycle;

public interface Lifecycle {
    void onStart();
    void onStop();
    void onDestroy();
}
