package event;

/**
 * App-wide event the settings screen listens for (onEvent); nothing in the app posts it yet.
 */
public class AppEvent {
}
