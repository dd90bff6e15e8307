/*
 * Hands the options' billing JSON reads and writes to YoModel.billingModel and routes invalidation
 * to YoModel.options, so billing data is saved along with the other option parts.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import yo.lib.mp.model.YoModel

/** The billing state, the "billing" part of [Options]. */
object BillingOptions {
    fun invalidate() {
        YoModel.options.invalidate()
    }

    internal fun readJson(json: JsonObject?) {
        YoModel.billingModel.readJson(json)
    }

    internal fun writeJson(map: MutableMap<String, JsonElement>) {
        YoModel.billingModel.writeJson(map)
    }
}
