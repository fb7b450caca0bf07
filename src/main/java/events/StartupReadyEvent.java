package events;

/**
 * Startup and ad-state event the screens listen for (onEvent); nothing in the app posts it yet.
 */
public class StartupReadyEvent {
}
