package ne

/** The state of a load or a send. */
enum class LoadState { DEFAULT, PROGRESS, ERROR, SUCCESS }
