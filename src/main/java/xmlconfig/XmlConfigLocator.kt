/*
 * Walks the parser's events once, keeping the open tag and the last key text, and pairs each value
 * text with that key.
 */
package xmlconfig

import android.content.Context
import config.ConfigDefaultsLocator
import org.xmlpull.v1.XmlPullParser

/** Reads defaults from an XML resource of `<entry><key>k</key><value>v</value></entry>` items. */
class XmlConfigLocator(private val context: Context, private val xmlResId: Int) : ConfigDefaultsLocator {
    override fun readDefaults(): Map<String, String> {
        val map = HashMap<String, String>()
        val parser = context.resources.getXml(xmlResId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                // Text outside key and value is ignored. A value before any key is dropped, a
                // repeated key keeps its last value, and all text is trimmed.
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value" && key != null) map[key] = parser.text.trim()
            }
        }
        parser.close()
        return map
    }
}
