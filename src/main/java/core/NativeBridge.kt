package core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.floatOrNull
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.spine.SpineAnimationStateListener

/*
 * Stand-in for the JNI bridge to the native spine runtime. Skeleton files are read as Spine's JSON
 * export: the skeleton's bounds, its skins and its animations, each as long as its last key time.
 * Skeletons and their animation tracks keep their state here and spineUpdate moves them on in
 * time; what only changes the drawing (colours, mixes, attachments, mirroring) is accepted and
 * draws nothing. Native pointers are numbers that stand for the objects kept here.
 */
class NativeBridge private constructor() {
    private class SkeletonData(val path: String, json: JsonObject) {
        /**
         * Every skin entry must have a name; one without throws.
         */
        val skins = (json["skins"] as? JsonArray)?.map { it.jsonObject["name"]!!.jsonPrimitive.content }.orEmpty()
        /**
         * Each animation lasts as long as its largest "time" anywhere in its timelines. For
         * example, keys at 0, 0.5 and 1.2 give 1.2.
         */
        val animations = json["animations"]?.jsonObject?.mapValues { lastTime(it.value) }.orEmpty()
        /**
         * Read as x, y, width, height in that order; a missing or non-numeric value is 0.
         */
        val bounds = json["skeleton"]?.jsonObject.let { s ->
            FloatArray(4) { i -> s?.get(listOf("x", "y", "width", "height")[i])?.jsonPrimitive?.floatOrNull ?: 0f }
        }

        /**
         * Objects without "time", empty arrays and non-numeric times count as 0, so an animation
         * with no keys lasts 0.
         */
        private fun lastTime(e: JsonElement): Float = when (e) {
            is JsonObject -> e.entries.maxOfOrNull { (k, v) -> if (k == "time") v.jsonPrimitive.floatOrNull ?: 0f else lastTime(v) } ?: 0f
            is JsonArray -> e.maxOfOrNull { lastTime(it) } ?: 0f
            else -> 0f
        }
    }

    private class Track(val duration: Float, val loop: Boolean) {
        var timeScale = 1f
        var reverse = false
        var trackTime = 0f
        /**
         * A zero-length track is complete at once.
         */
        val isComplete get() = trackTime >= duration
        val animationTime: Float
            get() {
                // A looping track wraps: duration 2 and track time 5 give 1. A non-looping one
                // stops at its end, and a zero duration gives 0.
                val t = if (loop && duration > 0f) trackTime % duration else minOf(trackTime, duration)
                // Reversed: duration 2 and t 0.5 give 1.5.
                return if (reverse) duration - t else t
            }
    }

    private class Skeleton(val data: SkeletonData) {
        var skin: String? = null
    }

    private class State(val data: SkeletonData) {
        /**
         * One queue per track index: the head plays and the rest wait their turn.
         */
        val tracks = HashMap<Int, ArrayDeque<Track>>()
        var listener: SpineAnimationStateListener? = null

        /**
         * An unknown animation name throws when it is set or added, not later.
         */
        fun track(name: String, loop: Boolean) =
            Track(data.animations[name] ?: throw IllegalArgumentException("Animation not found: $name"), loop)
    }

    private class Instance(val data: List<SkeletonData>) {
        lateinit var state: State
    }

    private val dataByPath = HashMap<String, SkeletonData>()
    private val instances = HashMap<Int, Instance>()
    private val objects = HashMap<Long, Any>()
    private var lastHandle = 0
    private var lastAddress = 0L

    private fun address(obj: Any): Long {
        // Addresses start at 1 and are never reused, so 0 never names an object.
        objects[++lastAddress] = obj
        return lastAddress
    }

    /**
     * The cast is unchecked: a missing address, or one of another type, fails only where the
     * result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> at(address: Long) = objects[address] as T

    private fun track(address: Long) = at<Track>(address)

    /** Fills output with the pointers of the skeleton, its animation state and its mix data. */
    private fun use(instance: Instance, data: SkeletonData, output: LongArray) {
        // Each use makes a new State, so switching skeletons drops all tracks and the listener.
        instance.state = State(data)
        output[0] = address(Skeleton(data))
        output[1] = address(instance.state)
        // Mix data holds nothing, since mixes draw nothing; it still takes an address.
        output[2] = address(Any())
    }

    /** Null bytes reuse the data read before for the same skeleton paths. */
    fun spineLoadSkeleton(renderer: MpPixiRenderer, path: String, skeletonPaths: Array<String>, atlasBytes: ByteArray?, skeletonBytes: Array<ByteArray>?, output: LongArray): Int {
        // With bytes, skeletonBytes[i] is parsed for skeletonPaths[i] and cached by path,
        // replacing an earlier read. Without bytes, a path never read throws.
        val data = skeletonPaths.mapIndexed { i, p ->
            if (skeletonBytes == null) checkNotNull(dataByPath[p]) { "Skeleton not loaded: $p" }
            else SkeletonData(p, Json.parseToJsonElement(skeletonBytes[i].decodeToString()).jsonObject).also { dataByPath[p] = it }
        }
        val instance = Instance(data)
        // The skeleton of the first path is the one used first.
        use(instance, data[0], output)
        // Handles start at 1 and are never reused.
        instances[++lastHandle] = instance
        return lastHandle
    }

    /** Switches to another of the loaded skeletons, named by its path or the end of it, without ".skel". */
    fun spineSetSkeleton(handle: Int, skeletonPath: String, output: LongArray) {
        val instance = instances.getValue(handle)
        // For example, "a/b/tree.skel" matches "tree", "b/tree" or the full path. The first match
        // wins, and no match throws NoSuchElementException.
        val data = instance.data.first { it.path == skeletonPath || it.path.endsWith("/$skeletonPath") || it.path.endsWith("/$skeletonPath.skel") }
        use(instance, data, output)
    }

    /** Moves each track on by dt seconds; a queued animation starts when the one before it is complete. */
    fun spineUpdate(handle: Int, dt: Float) {
        for (queue in instances.getValue(handle).state.tracks.values) {
            // An empty queue is skipped.
            val entry = queue.firstOrNull() ?: continue
            entry.trackTime += dt * entry.timeScale
            // The last entry stays even when complete, so its time keeps running and a looping one
            // keeps wrapping. Leftover time does not carry into the next entry.
            if (queue.size > 1 && entry.isComplete) queue.removeFirst()
        }
    }

    fun spineFreeSkeleton(handle: Int) {
        // An unknown handle is ignored; later calls with this handle throw.
        instances.remove(handle)
    }

    fun spineRenderSkeleton(handle: Int, textureId: Int) {
    }

    /** The skeleton's bounds from its data, whatever the slot. */
    fun spineGetBounds(handle: Int, slotIndex: Int, output: FloatArray) {
        // Copies four floats, so output must hold at least four.
        instances.getValue(handle).state.data.bounds.copyInto(output)
    }

    fun spineSetColor(handle: Int, multipliers: FloatArray, offsets: FloatArray) {
    }

    fun spineSetColorForSlot(handle: Int, slot: String, multipliers: FloatArray, offsets: FloatArray) {
    }

    fun spineAnimDataSetDefaultMix(address: Long, mix: Float) {
    }

    fun spineAnimDataSetMix(address: Long, from: String, to: String, mix: Float) {
    }

    fun spineAnimStateSetAnimation(address: Long, trackIndex: Int, name: String, loop: Boolean): Long {
        val state = at<State>(address)
        val entry = state.track(name, loop)
        // Replaces the whole queue, dropping any queued entries.
        state.tracks[trackIndex] = ArrayDeque(listOf(entry))
        // Each call gives a new address, even for the same animation.
        return address(entry)
    }

    fun spineAnimStateAddAnimation(address: Long, trackIndex: Int, name: String, loop: Boolean, delay: Float): Long {
        val state = at<State>(address)
        val entry = state.track(name, loop)
        // Appends: the new entry starts only once those before it are complete.
        state.tracks.getOrPut(trackIndex) { ArrayDeque() }.addLast(entry)
        return address(entry)
    }

    /** An empty animation lasts its mix duration. */
    fun spineAnimStateSetEmptyAnimation(address: Long, trackIndex: Int, mixDuration: Float): Long {
        // A mix duration of 0.3 gives a 0.3-second track that never loops.
        val entry = Track(mixDuration, false)
        at<State>(address).tracks[trackIndex] = ArrayDeque(listOf(entry))
        return address(entry)
    }

    fun spineAnimStateAddEmptyAnimation(address: Long, trackIndex: Int, mixDuration: Float, delay: Float): Long {
        val entry = Track(mixDuration, false)
        at<State>(address).tracks.getOrPut(trackIndex) { ArrayDeque() }.addLast(entry)
        return address(entry)
    }

    fun spineAnimStateClearTrack(address: Long, trackIndex: Int) {
        // Entries of a cleared track are no longer moved on by spineUpdate.
        at<State>(address).tracks.remove(trackIndex)
    }

    fun spineAnimStateSetListener(address: Long, listener: SpineAnimationStateListener) {
        at<State>(address).listener = listener
    }

    fun spineSkeletonSetScaleX(address: Long, scale: Float) {
    }

    /** A skin the data does not hold leaves the current one, as the native runtime does. */
    fun spineSkeletonSetSkin(address: Long, skinName: String) {
        val skeleton = at<Skeleton>(address)
        // An unknown name is ignored; the skin stays null until a name the data holds is set.
        if (skinName in skeleton.data.skins) skeleton.skin = skinName
    }

    fun spineSkeletonGetSkin(address: Long): String? = at<Skeleton>(address).skin

    fun spineSkeletonSetAttachment(address: Long, slotName: String, attachmentName: String) {
    }

    fun spineTrackSetTimeScale(address: Long, timeScale: Float) {
        track(address).timeScale = timeScale
    }

    fun spineTrackSetMixDuration(address: Long, mixDuration: Float) {
    }

    fun spineTrackSetReverse(address: Long, reverse: Boolean) {
        // Only the reported animation time flips; track time and completion stay as they are.
        track(address).reverse = reverse
    }

    fun spineTrackIsComplete(address: Long) = track(address).isComplete

    /** Counts down from the end on a reversed track. */
    fun spineTrackGetAnimationTime(address: Long) = track(address).animationTime

    fun spineTrackGetTrackTime(address: Long) = track(address).trackTime

    companion object {
        private val instance = NativeBridge()

        fun get() = instance
    }
}
