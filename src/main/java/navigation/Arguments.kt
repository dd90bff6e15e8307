package navigation

import android.os.Bundle

/** The arguments a screen is opened with. */
class Arguments(private val bundle: Bundle) {
    fun getString(key: String): String = checkNotNull(bundle.getString(key)) { "No argument $key" }

    fun getStringOrNull(key: String): String? = bundle.getString(key)
}
