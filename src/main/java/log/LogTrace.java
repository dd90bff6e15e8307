package log;

/** The caller's stack, for a report that has no exception of its own. */
public final class LogTrace extends Throwable {
    private LogTrace() {
        super("trace");
    }

    public static LogTrace capture() {
        return new LogTrace();
    }
}
