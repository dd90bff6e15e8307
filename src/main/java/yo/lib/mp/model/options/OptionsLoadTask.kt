package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.FunctionTask

/**
 * Reads the saved options text; subclasses may add steps that change [json] first (migrations).
 * The options take their values from [json] when those steps have finished.
 */
open class OptionsLoadTask(val options: Options) : CompositeTask() {
    /** The saved options, empty when none are saved. */
    val json: MutableMap<String, JsonElement> = LinkedHashMap()

    override fun doInit() {
        options.readSaved()?.let { json.putAll(it) }
        doAfterOptionsRead()
        add(FunctionTask { options.readJson(JsonObject(json)) }, false, SUCCESSIVE)
    }

    open fun doAfterOptionsRead() {
    }
}
