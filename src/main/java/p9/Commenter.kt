/*
 * Mutable row for one commenter; busy marks a pending unblock.
 */
package p9

class Commenter {
    var id: String = ""
    var name: String = ""
    var busy: Boolean = false
}
