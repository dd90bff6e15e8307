/*
 * Supplies a Task2 from build(); a lambda can implement it.
 */
package rs.lib.mp.task

fun interface TaskFactory {
    fun build(): Task2
}
