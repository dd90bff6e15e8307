package ne

/** The state of a load or a send. */
enum class ErrorKind { DEFAULT, PROGRESS, ERROR, SUCCESS }
