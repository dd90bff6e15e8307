/*
 * Steps through an int arithmetic progression. nextInt returns the current value and adds step
 * until it returns end, and after that hasNext is false. For start 1, end 7 and step 3 it yields
 * 1, 4, 7. When the direction contradicts the sign of step, as with start 5, end 1 and step 1, it
 * is empty from the start.
 */
package math.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

// Walks from start towards end by step; end is expected to be the last value reached.
public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int end;
    private boolean inRange;
    private int next;

    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean hasItems = true;
        if (step > 0) {
            if (start > end) {
                hasItems = false;
            }
        } else {
            if (start < end) {
                hasItems = false;
            }
        }
        this.inRange = hasItems;
        // An empty iterator parks next on end with inRange false, so the first nextInt throws
        // NoSuchElementException.
        this.next = hasItems ? start : end;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        if (value == this.end) {
            if (!this.inRange) {
                throw new NoSuchElementException();
            }
            // Reaching end clears inRange instead of stepping past it, so end is returned exactly
            // once.
            this.inRange = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.inRange;
    }
}
