/*
 * Lists the two editions the app can run as: unlimited and free.
 */
package yo.lib.mp.model

enum class Edition {
    UNLIMITED, FREE
}
