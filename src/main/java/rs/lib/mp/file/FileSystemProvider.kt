package rs.lib.mp.file

import core.YoApp

/** Where the app keeps its files: the app's own storage and, when it is mounted, its external storage. */
class FileSystemProvider private constructor() {
    /**
     * Both paths are read on every access, not cached.
     */
    val storageDir: String
        get() = YoApp.getContext().filesDir.path

    val extraDir: String?
        get() = Files.getExternalDir()?.path

    companion object {
        val instance = FileSystemProvider()
    }
}
