package yo.host.worker;

import java.util.concurrent.Executor;

import core.MainThread;

/** The threads the workers hear their futures on: the main thread, or the background one. */
public final class WorkerExecutors {
    /**
     * The only instance; getExecutor() gives the background thread.
     */
    public static final WorkerExecutors background = new WorkerExecutors();

    private WorkerExecutors() {
    }

    public Executor getExecutor() {
        return MainThread.Companion.getBackground();
    }

    /**
     * Static, so the main thread's executor needs no instance.
     */
    public static Executor mainExecutor() {
        return MainThread.get();
    }
}
