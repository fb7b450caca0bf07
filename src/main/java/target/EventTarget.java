package target;

/** What an app.event.EventHandler dispatches to. */
public interface EventTarget {
}
