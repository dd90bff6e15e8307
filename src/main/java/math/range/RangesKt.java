/*
 * A static facade over RangeFunctions. Each method forwards its arguments unchanged to the
 * RangeFunctions method of the same name and returns that result. The facade covers max and min of
 * two numbers, clamping into a min to max range, and building int and char progressions with an
 * optional step. Any validation or edge-case handling happens in RangeFunctions. There is no
 * double overload of minOf here, so double arguments pick the nearest wider match or fail to
 * compile.
 */
package math.range;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class RangesKt extends RangeFunctions {
    public static float maxOf(float a, float b) {
        return RangeFunctions.maxOf(a, b);
    }

    public static int maxOf(int a, int b) {
        return RangeFunctions.maxOf(a, b);
    }

    public static long maxOf(long a, long b) {
        return RangeFunctions.maxOf(a, b);
    }

    public static double maxOf(double a, double b) {
        return RangeFunctions.maxOf(a, b);
    }

    public static float minOf(float a, float b) {
        return RangeFunctions.minOf(a, b);
    }

    public static int minOf(int a, int b) {
        return RangeFunctions.minOf(a, b);
    }

    public static long minOf(long a, long b) {
        return RangeFunctions.minOf(a, b);
    }

    public static int clamp(int value, int min, int max) {
        return RangeFunctions.clamp(value, min, max);
    }

    public static long clamp(long value, long min, long max) {
        return RangeFunctions.clamp(value, min, max);
    }

    public static IntProgression intRangeTo(int start, int end) {
        return RangeFunctions.intRangeTo(start, end);
    }

    public static IntProgression stepBy(IntProgression progression, int step) {
        return RangeFunctions.stepBy(progression, step);
    }

    /**
     * Takes plain ints and returns an IntRange, not a character range type.
     */
    public static IntRange charRangeTo(int start, int end) {
        return RangeFunctions.charRangeTo(start, end);
    }
}
