package rs.lib.mp.file

import android.net.Uri

object PathUtils {
    /** A path on another machine: a uri with a scheme other than file: and content:. */
    @JvmStatic
    fun isRemotePath(path: String): Boolean {
        // A path without a scheme, such as "/data/a.png", counts as local.
        val scheme = Uri.parse(path).scheme ?: return false
        return scheme != "file" && scheme != "content"
    }
}
