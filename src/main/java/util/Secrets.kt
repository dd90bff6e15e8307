package util

/** Secrets as they may be logged. */
object Secrets {
    /** The first four characters, the rest as stars. */
    fun mask(secret: String): String = secret.take(4) + "*".repeat(maxOf(0, secret.length - 4))
}
