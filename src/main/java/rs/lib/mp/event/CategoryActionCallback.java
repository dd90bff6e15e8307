package rs.lib.mp.event;

/** A listener under this package's other name: any dispatcher accepts it. */
public interface CategoryActionCallback<T> extends EventListener<T> {
}
