/*
 * Tracks one unit of work through start, finish and retry, and leaves the work itself to
 * subclasses through the do* hooks. start() marks the task started and running, dispatches
 * onStartSignal and calls doStart(). The work or the owner then ends it with done(), errorFinish()
 * or cancel(), and the last two both go through done(). done() runs doFinish() and then hands one
 * shared TaskEvent to every listener. retry() reopens a task that finished with an error and calls
 * doRetry().
 */
package rs.lib.mp.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * A unit of work that starts once and finishes once: done, with an error, or cancelled. Its owner
 * hears of the finish through onFinishCallback, onFinishCallbackFun and onFinishSignal, in that
 * order. A task finished with an error may be retried.
 */
public class Task2 {
    /** Hears that a task has finished. */
    public interface Callback {
        void onFinish(TaskEvent event);
    }

    public interface FinishCallback extends Callback {
    }

    public interface OnFinishCallback extends Callback {
    }

    /**
     * Dispatched only from start(); retry() goes through doRetry(), so a retried task does not
     * fire it again.
     */
    public final Signal<Event> onStartSignal = new Signal<>();
    public final Signal<Event> onFinishSignal = new Signal<>();
    public Callback onFinishCallback;
    public String tag;
    public Exception constructionStack;
    public boolean userCanRetryAfterError;

    /**
     * Fixed at construction: the controller of the constructing thread's looper, or the main
     * thread's when that thread has no looper.
     */
    private final ThreadController threadController;
    private Function1<TaskEvent, Unit> onFinishCallbackFun;
    private String name;
    /**
     * Set by errorFinish() or setError(); when present at finish, it makes isSuccess() false and
     * lets retry() run.
     */
    private RsError error;
    /**
     * While false, cancel() returns at once and changes nothing.
     */
    private boolean cancellable = true;
    private boolean started;
    /**
     * True from start() or retry() until done(); cancel() calls doCancel() only while it is true.
     */
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private boolean disposed;
    /**
     * Wall-clock time of the last start(); retry() does not reset it.
     */
    private long startMs;
    private int progressUnits;
    private int progressTotal;

    public Task2() {
        ThreadController current = ThreadController.current();
        threadController = current != null ? current : ThreadController.main();
    }

    public final void start() {
        // A second start() throws even after the task finished; a task that failed is run again
        // through retry().
        if (started) {
            throw new IllegalStateException("Task already started: " + this);
        }
        started = true;
        running = true;
        startMs = System.currentTimeMillis();
        // Start listeners run before doStart(), so they see the task running before any work
        // begins.
        onStartSignal.dispatch(new Event("onStart"));
        doStart();
    }

    /** Finishes the task; the finish is a success unless an error was set or it was cancelled. */
    public final void done() {
        // Makes the finish happen once: e.g. after cancel() has finished the task, a late done()
        // from the work does nothing.
        if (finished) {
            return;
        }
        // The flags are set before any listener runs, so listeners already see isFinished() true
        // and the final isSuccess().
        running = false;
        finished = true;
        TaskEvent event = new TaskEvent("onFinish", this);
        // Subclass cleanup, such as removing a timer, runs before the owner hears of the finish.
        doFinish(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
        if (onFinishCallbackFun != null) {
            onFinishCallbackFun.invoke(event);
        }
        onFinishSignal.dispatch(event);
    }

    public final void errorFinish(RsError e) {
        // On a task that has already finished, the error is still replaced, but done() returns
        // early and no listener hears of it.
        error = e;
        done();
    }

    public final void cancel() {
        // A task that was never started is not running, so doCancel() is skipped but the task
        // still finishes through done().
        if (finished || cancelled || !cancellable) {
            return;
        }
        // Set before done() so listeners see isCancelled() true and isSuccess() false.
        cancelled = true;
        if (running) {
            doCancel();
        }
        done();
    }

    /** Runs a task that finished with an error again, keeping its listeners. */
    public final void retry(boolean manual) {
        // A cancelled task without an error throws here, as does one that has not finished.
        if (!finished || error == null) {
            throw new IllegalStateException("Only a task that finished with an error can be retried: " + this);
        }
        // Listeners and the started flag are kept, so the same listeners hear the next finish and
        // start() still refuses.
        error = null;
        finished = false;
        running = true;
        doRetry(manual);
    }

    public final void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        doDispose();
    }

    public final void progress(int units, int total) {
        progressUnits = units;
        progressTotal = total;
    }

    protected void doStart() {
    }

    protected void doFinish(TaskEvent event) {
    }

    protected void doCancel() {
    }

    /**
     * By default a retry reruns the start work and ignores manual.
     */
    protected void doRetry(boolean manual) {
        doStart();
    }

    protected void doDispose() {
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RsError getError() {
        return error;
    }

    public void setError(RsError error) {
        this.error = error;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public long getStartMs() {
        return startMs;
    }

    public Function1<TaskEvent, Unit> getOnFinishCallbackFun() {
        return onFinishCallbackFun;
    }

    public void setOnFinishCallbackFun(Function1<TaskEvent, Unit> callback) {
        onFinishCallbackFun = callback;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (name != null ? ", name=" + name : "");
    }
}
