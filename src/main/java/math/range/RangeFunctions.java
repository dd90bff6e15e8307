package math.range;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * The range and comparison helpers RangesKt forwards to, on Kotlin's own range types.
 */
public class RangeFunctions {
    public static float maxOf(float a, float b) {
        return Math.max(a, b);
    }

    public static int maxOf(int a, int b) {
        return Math.max(a, b);
    }

    public static long maxOf(long a, long b) {
        return Math.max(a, b);
    }

    public static double maxOf(double a, double b) {
        return Math.max(a, b);
    }

    public static float minOf(float a, float b) {
        return Math.min(a, b);
    }

    public static int minOf(int a, int b) {
        return Math.min(a, b);
    }

    public static long minOf(long a, long b) {
        return Math.min(a, b);
    }

    // A min greater than max throws IllegalArgumentException, as Kotlin's coerceIn does.
    public static int clamp(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static long clamp(long value, long min, long max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static IntProgression intRangeTo(int start, int end) {
        return new IntRange(start, end);
    }

    public static IntProgression stepBy(IntProgression progression, int step) {
        return RangesKt.step(progression, step);
    }

    public static IntRange charRangeTo(int start, int end) {
        return new IntRange(start, end);
    }
}
