/*
 * Keeps every registered AppHook in one static list; register is synchronized, and duplicates and
 * nulls are both kept.
 */
package hooks;

import java.util.ArrayList;
import java.util.List;

import callbacks.AppHook;

/**
 * Holds the hooks registered at start.
 */
public final class HookRegistry {

    private static final List<AppHook> HOOKS = new ArrayList<>();

    public static synchronized void register(AppHook hook) {
        HOOKS.add(hook);
    }
}
