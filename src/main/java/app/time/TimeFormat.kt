package app.time

/** How the clock is written: a pattern such as "H:mm:ss" (24-hour) or "h:mm:ss" (12-hour, with am/pm). */
class TimeFormat private constructor(val pattern: String) {
    companion object {
        /** The format of a pattern with an hour field; null for any other. */
        fun fromPattern(pattern: String): TimeFormat? =
            if (pattern.contains('H') || pattern.contains('h')) TimeFormat(pattern) else null
    }
}
