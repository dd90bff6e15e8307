package rs.lib.mp.event;

/** An event source without a type of its own: an {@link EventDispatcher}. */
public class Signal<T> extends EventDispatcher<T> {
}
