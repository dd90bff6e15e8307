package core;

/**
 * Switches of the debug and test runs (auto tests, screenshots, a fixed surface size). All are
 * off here; a surface size of -1 keeps the full size.
 */
public final class DebugFlags {
    public static final boolean enabled = false;
    /**
     * An alias of enabled. Both are compile-time constants inlined into callers, which must be
     * rebuilt when changed.
     */
    public static final boolean isEnabled = enabled;
    public static final boolean isAutoTest = false;
    public static final boolean isScreenshotMode = false;
    public static final boolean isGlDebug = false;
    public static final int surfaceWidth = -1;
    public static final int surfaceHeight = -1;
}
