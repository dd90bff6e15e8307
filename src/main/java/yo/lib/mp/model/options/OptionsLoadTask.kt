package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.FunctionTask

/**
 * Reads the saved options text; subclasses may add steps that change [json] first (migrations).
 * The options take their values from [json] when those steps have finished.
 */
open class OptionsLoadTask(val options: Options) : CompositeTask() {
    var json: JsonObject? = null

    override fun doInit() {
        json = options.readSaved()
        doAfterOptionsRead()
        add(FunctionTask { options.readJson(json) }, false, SUCCESSIVE)
    }

    open fun doAfterOptionsRead() {
    }
}
