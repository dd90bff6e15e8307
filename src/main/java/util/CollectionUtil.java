package util;

import java.util.List;

/** Searches in lists. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** The first item of [list] that [predicate] accepts; null when none does. */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        // A null list finds nothing.
        if (list == null) {
            return null;
        }
        for (T item : list) {
            // The item is handed over in the predicate's field before test(); after a match,
            // getItem() still gives it.
            predicate.item = item;
            if (predicate.test()) {
                return item;
            }
        }
        return null;
    }

    /** A test of the item it is given. */
    public abstract static class Predicate<T> {
        protected T item;

        public T getItem() {
            return item;
        }

        public abstract boolean test();
    }
}
