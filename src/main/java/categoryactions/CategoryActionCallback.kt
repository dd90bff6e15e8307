package categoryactions

/** The actions of a landscape category. */
interface CategoryActionCallback {
    fun onRestore()

    fun onAdd()
}
