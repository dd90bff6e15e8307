package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.FunctionTask

/**
 * Reads the saved options into the options; subclasses may then add steps that change [json] (migrations).
 * The options take their values from [json] again when those steps have finished, and save them if a step changed them.
 */
open class OptionsLoadTask(val options: Options) : CompositeTask() {
    /** The saved options, empty when none are saved. */
    val json: MutableMap<String, JsonElement> = LinkedHashMap()

    override fun doInit() {
        // With nothing saved, an empty object is used, so every option keeps its default.
        val saved = options.readSaved() ?: JsonObject(emptyMap())
        json.putAll(saved)
        // Options are read before doAfterOptionsRead so that subclass steps see the loaded values.
        options.readJson(saved)
        doAfterOptionsRead()
        // This step is added after the subclass's steps, so it reapplies json once they have run.
        add(FunctionTask {
            options.readJson(JsonObject(json))
            // Options that a step changed are saved in the current layout.
            if (JsonObject(json) != saved) {
                // readJson has just cleared the flag, so without this apply would save nothing.
                options.invalidate()
                options.apply()
            }
        }, false, SUCCESSIVE)
    }

    open fun doAfterOptionsRead() {
    }
}
