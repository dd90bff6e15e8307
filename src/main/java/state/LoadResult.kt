package state

/** The state of a load: not started, running, failed with a message, or done with its data. */
class LoadResult<T> private constructor(val status: Status, val data: T?, val message: String?) {
    enum class Status { INITIAL, LOADING, ERROR, SUCCESS }

    /**
     * The only ways to build a result: data is set only on success, message only on error, where
     * it may still be null.
     */
    companion object {
        fun <T> initial(): LoadResult<T> = LoadResult(Status.INITIAL, null, null)

        fun <T> loading(): LoadResult<T> = LoadResult(Status.LOADING, null, null)

        fun <T> error(message: String?): LoadResult<T> = LoadResult(Status.ERROR, null, message)

        fun <T> success(data: T): LoadResult<T> = LoadResult(Status.SUCCESS, data, null)
    }
}
