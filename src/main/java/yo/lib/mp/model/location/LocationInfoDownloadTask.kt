/*
 * Builds a location-server query from a ServerLocationInfoRequest and runs it as one child
 * text-load task. When that child succeeds, its JSON reply is parsed into a LocationInfo with an
 * optional StationInfo, which is stored in LocationInfoCollection and kept in info.
 */
package yo.lib.mp.model.location

import app.http.HttpTask
import app.http.RequestTaskFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.double
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task2
import yo.lib.mp.model.server.YoServer

/** Downloads the info of a location from the location server and puts it in LocationInfoCollection. */
class LocationInfoDownloadTask(val request: ServerLocationInfoRequest) : CompositeTask() {
    /**
     * Stays null when the request fails; LocationManager checks it together with isSuccess after
     * the task finishes.
     */
    var info: LocationInfo? = null
        private set

    override fun doInit() {
        // Only the request fields that are set become parameters, in insertion order; a request
        // with no id and no coordinates sends neither.
        val query = LinkedHashMap<String, String>()
        request.locationId?.let { query["id"] = it }
        request.latitude?.let { query["lat"] = it.toString() }
        request.longitude?.let { query["lon"] = it.toString() }
        if (request.isBackground) query["background"] = "true"
        request.clientItem?.let { query["client_item"] = it }
        add(RequestTaskFactory.createTextLoadTask(YoServer.buildUrl(YoServer.getLocationServerUrl(), "location", query)))
    }

    override fun doChildFinish(child: Task2) {
        if (!child.isSuccess) return
        // The cast relies on the single child added in doInit; a missing body throws here.
        val json = Json.parseToJsonElement(checkNotNull((child as HttpTask).text)).jsonObject
        // id, name, lat and lon are required and throw when absent; district defaults to false,
        // providers to an empty map and timeZone to 0.
        val info = LocationInfo(ServerLocationInfo(
            checkNotNull(JsonUtil.getString(json, "id")),
            checkNotNull(JsonUtil.getString(json, "name")),
            json.getValue("lat").jsonPrimitive.double,
            json.getValue("lon").jsonPrimitive.double,
            JsonUtil.getString(json, "digest"),
            JsonUtil.getBoolean(json, "district", false),
            JsonUtil.getString(json, "cityId"),
            JsonUtil.getObject(json, "providers")?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap(),
            json["timeZone"]?.jsonPrimitive?.float ?: 0f
        ))
        info.stationInfo = json["station"]?.jsonObject?.let {
            StationInfo(checkNotNull(JsonUtil.getString(it, "id")), checkNotNull(JsonUtil.getString(it, "name")))
        }
        // Replaces any info already stored under the same id.
        LocationInfoCollection.put(info)
        this.info = info
    }
}
