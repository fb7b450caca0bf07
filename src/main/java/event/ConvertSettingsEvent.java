package event;

/**
 * Posted when the conversion settings (such as the number of parallel processes) change; nothing
 * in the app posts it yet.
 */
public class ConvertSettingsEvent {
}
