package rs.lib.mp.task;

import rs.lib.mp.event.Event;

/** Tells that a task has finished. A listener that handles the task's error consumes the event. */
public class TaskEvent extends Event {
    /** Answers a finished task with an error: retry it, or leave it as it is. */
    public interface Callback {
        void resolve(boolean retry, boolean manual);
    }

    private final Task2 task;
    private boolean consumed;

    public TaskEvent(String type, Task2 task) {
        super(type);
        this.task = task;
    }

    public Task2 getTask() {
        return task;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public Callback getCallback() {
        // With retry false the task is left alone. Retrying throws unless the task finished with
        // an error.
        return (retry, manual) -> {
            if (retry) {
                task.retry(manual);
            }
        };
    }
}
