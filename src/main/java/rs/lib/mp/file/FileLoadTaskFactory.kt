package rs.lib.mp.file

/**
 * Each call makes a new task, which the caller starts.
 */
object FileLoadTaskFactory {
    /** A task that reads the file at path (see BinaryFileLoadTask for where paths point). */
    fun create(path: String) = BinaryFileLoadTask(path)
}
