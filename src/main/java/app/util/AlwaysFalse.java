package app.util;

public class AlwaysFalse {
    /**
     * Always returns false.
     *
     * @return false
     */
    public static boolean alwaysFalse() {
        // Constant result; callers branching on it always take the false path.
        return false;
    }
}
