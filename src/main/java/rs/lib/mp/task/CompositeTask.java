package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Runs its children and finishes when all of them have finished. A "parallel" child starts as soon
 * as the successive children added before it have finished; a "successive" child waits for every
 * child added before it. A child's error finishes the composite with that error, unless the child
 * was added with ignoreError.
 */
public class CompositeTask extends Task2 {
    public static final String PARALLEL = "parallel";
    public static final String SUCCESSIVE = "successive";

    /**
     * These three lists run in step: index i of each belongs to the same child, and only add()
     * appends to them.
     */
    private final ArrayList<Task2> children = new ArrayList<>();
    private final ArrayList<Boolean> ignoreErrors = new ArrayList<>();
    private final ArrayList<String> modes = new ArrayList<>();
    private final EventListener<Event> childFinishListener = e -> onChildFinish(((TaskEvent) e).getTask());
    private boolean initialized;

    public List<Task2> getChildren() {
        return children;
    }

    public void add(Task2 task) {
        add(task, false, PARALLEL);
    }

    public void add(Task2 task, boolean ignoreError) {
        add(task, ignoreError, PARALLEL);
    }

    public void add(Task2 task, boolean ignoreError, String mode) {
        children.add(task);
        ignoreErrors.add(ignoreError);
        modes.add(mode);
        // A child added after the start joins at once. Before doInit has run, doStart starts it
        // with the rest.
        if (isRunning() && initialized) {
            startReadyChildren();
        }
    }

    /** Adds the children before they start; called once, when the composite starts. */
    protected void doInit() {
    }

    /** Called after each child has finished, before the composite checks whether it is done. */
    protected void doChildFinish(Task2 child) {
    }

    @Override
    protected void doStart() {
        doInit();
        // Set after doInit, so the children that doInit adds are started together by the next
        // call.
        initialized = true;
        startReadyChildren();
    }

    @Override
    protected void doRetry(boolean manual) {
        // Iterates a copy, since a retried child may finish at once and the code reached from
        // there may add children.
        for (Task2 child : new ArrayList<>(children)) {
            if (child.isFinished() && child.getError() != null) {
                child.retry(manual);
            }
        }
        // Retried children are running again but lost their listener in onChildFinish; this pass
        // adds it back.
        startReadyChildren();
    }

    @Override
    protected void doCancel() {
        for (Task2 child : new ArrayList<>(children)) {
            // The listener goes before cancel(), so the children's cancel-finishes never reach
            // onChildFinish.
            child.onFinishSignal.remove(childFinishListener);
            if (child.isRunning()) {
                child.cancel();
            }
        }
    }

    @Override
    protected void doDispose() {
        for (Task2 child : children) {
            child.onFinishSignal.remove(childFinishListener);
            child.dispose();
        }
    }

    private void startReadyChildren() {
        boolean allBeforeFinished = true;
        boolean successiveBeforeFinished = true;
        // Stops once the composite stops running, because a child that finishes at once can finish
        // the composite.
        for (int i = 0; i < children.size() && isRunning(); i++) {
            Task2 child = children.get(i);
            boolean successive = SUCCESSIVE.equals(modes.get(i));
            // Example with modes P, S, P: the first starts, S waits for it, and the last P waits
            // only for S.
            if (successive ? allBeforeFinished : successiveBeforeFinished) {
                if (!child.isStarted()) {
                    child.onFinishSignal.add(childFinishListener);
                    child.start();
                } else if (child.isRunning()) {
                    // A child already running, whether started elsewhere or retried, is listened
                    // to without being started again.
                    child.onFinishSignal.add(childFinishListener);
                }
            }
            if (!child.isFinished()) {
                allBeforeFinished = false;
                if (successive) {
                    successiveBeforeFinished = false;
                }
            }
        }
        // An empty composite, or one whose children are all finished, is done here, possibly
        // within doStart.
        if (isRunning() && allBeforeFinished) {
            done();
        }
    }

    private void onChildFinish(Task2 child) {
        // Removed first, so a retried child is heard once per finish.
        child.onFinishSignal.remove(childFinishListener);
        if (!isRunning()) {
            return;
        }
        doChildFinish(child);
        // indexOf finds the first entry, so a task added twice takes that entry's ignoreError.
        int index = children.indexOf(child);
        if (child.getError() != null && !ignoreErrors.get(index)) {
            errorFinish(child.getError());
            return;
        }
        startReadyChildren();
    }
}
