package callbacks;

/**
 * The hook MyApp registers at start.
 */
public class AppHook {
}
