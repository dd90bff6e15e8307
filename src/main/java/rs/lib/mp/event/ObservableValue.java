package rs.lib.mp.event;

import java.util.Objects;

/** Holds a value and tells its listeners the new value each time it changes. */
public class ObservableValue<T> extends Signal<T> {
    private T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** Calls the block with the value now, then with each new value. */
    public void observe(kotlin.jvm.functions.Function1<? super T, kotlin.Unit> block) {
        block.invoke(value);
        // Each call wraps block in a new listener, so observing twice adds two and remove(block)
        // finds neither.
        add(block::invoke);
    }

    public void setValue(T value) {
        // Equal values, nulls included, do not dispatch.
        if (Objects.equals(this.value, value)) {
            return;
        }
        this.value = value;
        dispatch(value);
    }
}
