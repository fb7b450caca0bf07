/*
 * Two callbacks with no arguments; implementations react only to the touch starting or ending.
 */
package controller;

/**
 * Told by the video controller when a touch on it starts (onHide: stop hiding) and ends (onShow).
 */
public interface ControllerListener {
    void onHide();

    void onShow();
}
