/*
 * Keeps the landscape showcase: it downloads it from the landscape server, merges it with the copy
 * kept in showcase.json in the app's files folder, writes the merged JSON back, and reads it into
 * showcaseModel and into the landscapes' LandscapeInfo entries. Each group and landscape carries
 * isNew and isNotified flags. merge carries the kept flags over and marks as new only the items
 * the kept copy lacks. readShowcaseDatabase reads the kept copy without downloading. A failed
 * download leaves both the file and the model unchanged, but onShowcaseLoadFinished still fires.
 */
package yo.lib.mp.model.landscape.showcase

import core.YoApp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.task.FunctionTask
import rs.lib.mp.task.Task2
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import java.io.File

/**
 * The landscape showcase, downloaded from the landscape server and kept in the database (a JSON
 * file). Groups and landscapes that a download brings and the kept showcase lacked are new; the
 * first download brings none.
 */
class LandscapeShowcaseRepository {
    @JvmField
    val onReadShowcaseFinished = Signal<Task2>()
    @JvmField
    val onShowcaseLoadFinished = Signal<Task2>()

    var showcaseModel = ShowcaseModel(0, emptyList(), false)
        private set
    private var loadTask: JsonDownloadTask? = null

    private val database: File
        get() = File(YoApp.getContext().filesDir, "showcase.json")

    /**
     * Looks only at the download started last, since each download replaces loadTask.
     */
    fun isShowcaseLoading(): Boolean = loadTask?.isRunning == true

    /** Reads the kept showcase into the model and the landscapes' new and notified flags. */
    fun readShowcaseDatabase() {
        // With no file the model stays unloaded, yet onReadShowcaseFinished still fires through
        // the task's finish signal.
        val task = FunctionTask {
            if (database.exists()) read(Json.parseToJsonElement(database.readText()).jsonObject)
        }
        task.onFinishSignal.add { onReadShowcaseFinished.dispatch(task) }
        task.start()
    }

    /** Downloads the showcase ([manual]: the user asked) and keeps it. */
    fun requestLoadShowcaseTask(manual: Boolean): Task2 = download("showcase", manual)

    /** Downloads the showcase of [id], as the user asked, and keeps it. */
    fun load(id: String): Task2 = download("showcase/$id", true)

    private fun download(path: String, manual: Boolean): Task2 {
        val task = JsonDownloadTask(LandscapeServer.buildUrl(path), manual)
        loadTask = task
        // loadTask is cleared first, so isShowcaseLoading is already false when the signal is
        // dispatched.
        task.onFinishCallbackFun = {
            loadTask = null
            val json = task.getJsonObject()
            if (task.isSuccess && json != null) {
                // The kept copy must be read before writeText overwrites it, since the flags come
                // from it.
                val kept = if (database.exists()) Json.parseToJsonElement(database.readText()).jsonObject else null
                val merged = merge(json, kept)
                database.writeText(merged.toString())
                read(merged)
            }
            onShowcaseLoadFinished.dispatch(task)
        }
        task.start()
        return task
    }

    /** The downloaded showcase with the flags: the kept ones, or new where [kept] lacks the item. */
    private fun merge(json: JsonObject, kept: JsonObject?): JsonObject {
        // An item found in the kept copy keeps its flags. A missing one gets isNotified false, and
        // isNew true only when a kept copy exists. Example: kept groups 1 and 2, downloaded groups
        // 1, 2 and 3, so only group 3 is new; on a first download nothing is.
        fun flags(old: JsonObject?) = mapOf(
            "isNew" to JsonPrimitive(old?.flag("isNew") ?: (kept != null)),
            "isNotified" to JsonPrimitive(old?.flag("isNotified") ?: false))
        val keptGroups = kept?.get("groups")?.jsonArray?.map { it.jsonObject }?.associateBy { it.id } ?: emptyMap()
        // Landscapes are matched by id across all kept groups, so a landscape moved to another
        // group keeps its flags.
        val keptLandscapes = keptGroups.values.flatMap { it.getValue("landscapes").jsonArray }.map { it.jsonObject }.associateBy { it.id }
        val groups = json.getValue("groups").jsonArray.map { it.jsonObject }.map { group ->
            val landscapes = group.getValue("landscapes").jsonArray.map { it.jsonObject }.map { JsonObject(it + flags(keptLandscapes[it.id])) }
            // In a map sum the later pairs win, so the flagged landscapes replace the downloaded
            // "landscapes" entry.
            JsonObject(group + flags(keptGroups[group.id]) + ("landscapes" to JsonArray(landscapes)))
        }
        return JsonObject(json + ("groups" to JsonArray(groups)))
    }

    private fun read(json: JsonObject) {
        val groups = json.getValue("groups").jsonArray.map { item ->
            val group = item.jsonObject
            val landscapes = group.getValue("landscapes").jsonArray.map { landscape ->
                val id = landscape.jsonObject.id
                // The numeric id becomes the landscape's page URL, for example 634 becomes
                // serverUrl/l/634. This is the key LandscapeInfoCollection uses.
                val resolvedId = LandscapeServer.resolvePhotoLandscapeId(id.toString())
                // An unknown landscape gets a new info that is registered at once, so the flags
                // set below are kept.
                val info = LandscapeInfoCollection.getOrNull(resolvedId) ?: LandscapeInfo(resolvedId).also { LandscapeInfoCollection.put(it) }
                info.isNew = landscape.jsonObject.flag("isNew")
                info.isNotified = landscape.jsonObject.flag("isNotified")
                ServerLandscapeModel(id)
            }
            GroupModel(ServerGroupModel(group.id, landscapes), LocalGroupModel().apply {
                isNew = group.flag("isNew")
                isNotified = group.flag("isNotified")
            })
        }
        // The model is replaced whole, and isLoaded becomes true only here.
        showcaseModel = ShowcaseModel(json.getValue("version").jsonPrimitive.int, groups, true)
    }

    private val JsonObject.id: Int
        get() = getValue("id").jsonPrimitive.int

    /**
     * Throws when the key is missing or not a boolean, so read expects JSON that went through
     * merge.
     */
    private fun JsonObject.flag(key: String): Boolean = getValue(key).jsonPrimitive.boolean
}
