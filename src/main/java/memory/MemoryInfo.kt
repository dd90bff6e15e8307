package memory

/** The memory the app's heap uses. */
object MemoryInfo {
    @JvmStatic
    fun getReport(): String {
        val runtime = Runtime.getRuntime()
        val mb = 1024 * 1024
        return "heap: used=${(runtime.totalMemory() - runtime.freeMemory()) / mb}MB, total=${runtime.totalMemory() / mb}MB, max=${runtime.maxMemory() / mb}MB"
    }
}
