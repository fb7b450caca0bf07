/*
 * Base for handlers, tagged with major and minor numbers, that dispatch to an EventTarget.
 */
package app.event;

import target.EventTarget;

public abstract class EventHandler {

    public final int major, minor;

    public EventHandler(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public abstract void dispatch(EventTarget target);
}
