package resources;

/**
 * Class containing layout resource IDs used in the application.
 */
public final class LayoutIds {
    /**
     * Fixed layout ids; callers rely on these exact values.
     */
    public static final int layoutPrimary = 0x7f0c0055;
    public static final int layoutSecondary = 0x7f0c0054;
}
