/*
 * Wraps a function as a task that runs it during start and then finishes with success.
 */
package rs.lib.mp.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs a function when started and finishes. */
public class FunctionTask extends Task2 {
    private final Function0<Unit> function;

    public FunctionTask(Function0<Unit> function) {
        this.function = function;
    }

    @Override
    protected void doStart() {
        function.invoke();
        done();
    }
}
