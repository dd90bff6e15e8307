/*
 * Long counterpart of the int progression iterator, with the same state machine. nextLong hands
 * out start, then start plus step, and so on, and stops right after handing out end. For start 10,
 * end 0 and step -5 it gives 10, 5, 0. A step whose sign points away from end, such as start 0,
 * end 10 and step -1, leaves it empty.
 */
package math.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

// Walks from start towards end by step; end is expected to be the last value reached.
public final class LongProgressionIterator extends LongIterator {
    private final long step;
    private final long end;
    private boolean inRange;
    private long next;

    public LongProgressionIterator(long start, long end, long step) {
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
        // When empty, next is parked on end with inRange false, so nextLong throws at once.
        this.next = hasItems ? start : end;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        if (value == this.end) {
            if (!this.inRange) {
                throw new NoSuchElementException();
            }
            // Matching end stops iteration without adding step, so the value never passes end.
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
