/*
 * Keeps listeners in one list and marks those to be called once in a second list; the alias
 * methods all route to add, once, remove, dispatch and clear. Dispatch loops over a copy, so
 * listeners may change the lists from inside onEvent.
 */
package rs.lib.mp.event;

import java.util.ArrayList;

/**
 * Calls its listeners in the order they were added. A listener added or removed while an event is
 * dispatched takes effect from the next dispatch; a "once" listener is removed before it is called.
 */
public class EventDispatcher<T> {
    private final ArrayList<EventListener<? super T>> listeners = new ArrayList<>();
    private final ArrayList<EventListener<? super T>> onceListeners = new ArrayList<>();

    public void add(EventListener<? super T> listener) {
        // A listener already present is not added twice, so it is called once per dispatch.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addListener(EventListener<? super T> listener) {
        add(listener);
    }

    public void subscribe(EventListener<? super T> listener) {
        add(listener);
    }

    public void unsubscribe(EventListener<? super T> listener) {
        remove(listener);
    }

    public void once(EventListener<? super T> listener) {
        add(listener);
        // For a listener already added normally, this turns it into a once listener.
        onceListeners.add(listener);
    }

    public void addOnce(EventListener<? super T> listener) {
        once(listener);
    }

    public void remove(EventListener<? super T> listener) {
        listeners.remove(listener);
        onceListeners.remove(listener);
    }

    public void removeListener(EventListener<? super T> listener) {
        remove(listener);
    }

    public void dispatch(T value) {
        if (listeners.isEmpty()) {
            return;
        }
        ArrayList<EventListener<? super T>> snapshot = new ArrayList<>(listeners);
        for (EventListener<? super T> listener : snapshot) {
            // A listener removed by an earlier one during this dispatch is skipped at once.
            if (!listeners.contains(listener)) {
                continue;
            }
            // Removing before onEvent means a listener that dispatches again from inside is not
            // called a second time.
            if (onceListeners.remove(listener)) {
                listeners.remove(listener);
            }
            listener.onEvent(value);
        }
    }

    public void dispatch() {
        dispatch(null);
    }

    public void dispatchEvent(T value) {
        dispatch(value);
    }

    public void fire(T value) {
        dispatch(value);
    }

    public void fire() {
        dispatch(null);
    }

    public void clear() {
        listeners.clear();
        onceListeners.clear();
    }

    public void removeAllListeners() {
        clear();
    }

    public void dispose() {
        clear();
    }
}
