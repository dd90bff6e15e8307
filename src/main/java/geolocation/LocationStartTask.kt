package geolocation

import rs.lib.mp.task.Task2

/** Finds the location known when monitoring starts: the subclass reports each reading it has, the last one wins. */
abstract class LocationStartTask : Task2() {
    var fix: LocationFix? = null
        private set

    fun report(fix: LocationFix?) {
        // A null reading never clears an earlier one.
        if (fix != null) {
            this.fix = fix
        }
    }
}
