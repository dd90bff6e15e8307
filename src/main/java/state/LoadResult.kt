package state

/** The state of a load: not started, loading, failed with a message, or done with its data. */
class LoadResult<T> private constructor(val status: Int, val data: T?, val message: String?) {
    companion object {
        const val INITIAL = 0
        const val LOADING = 1
        const val ERROR = 2
        const val SUCCESS = 3

        fun <T> initial() = LoadResult<T>(INITIAL, null, null)
        fun <T> loading() = LoadResult<T>(LOADING, null, null)
        fun <T> error(message: String) = LoadResult<T>(ERROR, null, message)
        fun <T> success(data: T) = LoadResult(SUCCESS, data, null)
    }
}
