package rs.lib.mp.event;

/** Listener of an {@link EventDispatcher} (and so of a Signal or ObservableValue). */
public interface EventListener<T> {
    /**
     * value is null when dispatch() is called without an argument.
     */
    void onEvent(T value);
}
