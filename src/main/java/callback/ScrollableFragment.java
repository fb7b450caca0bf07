/*
 * Declares a single method for returning a tab's list to its start.
 */
package callback;

/**
 * A tab whose list can be scrolled back to its first row.
 */
public interface ScrollableFragment {
    void scrollToTop();
}
