/*
 * Runs doRun() on the given Executor once the task starts, then finishes the task on that same
 * thread.
 */
package rs.lib.mp.task;

import java.util.concurrent.Executor;

/** Runs doRun() on the given thread, then finishes. */
public abstract class ThreadTask extends Task2 {
    private final Executor thread;

    public ThreadTask(Executor thread) {
        this.thread = thread;
    }

    protected abstract void doRun();

    @Override
    protected void doStart() {
        thread.execute(() -> {
            // A cancel that comes before the executor gets here has already finished the task, so
            // doRun() is skipped.
            if (isCancelled()) {
                return;
            }
            doRun();
            done();
        });
    }
}
