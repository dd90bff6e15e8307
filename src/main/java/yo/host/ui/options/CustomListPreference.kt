/*
 * A list preference that never reports an entry text, since getEntry always returns null, and
 * whose code-only constructor starts with no value.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class CustomListPreference : ListPreference {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context) {
        // Starts with no selected value.
        value = null
    }

    override fun getEntry(): CharSequence? {
        return null
    }
}
