/*
 * Loads a Spine skeleton's atlas, skeleton files and texture, then builds a SpineSkeletonDisplay,
 * sharing the work through a static cache keyed by paths and renderer. The first task for a key
 * registers itself and runs the file loads. Later tasks copy the finished display at once, or wait
 * on a manual task until the first task finishes. Copies get their own native skeleton but share
 * the texture.
 */
package app.spine

import utils.Hashing

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.file.BinaryFileLoadTask
import rs.lib.mp.file.FileLoadTaskFactory
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.loadTexture
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask

class SpineSkeletonLoadTask(var renderer: MpPixiRenderer, var path: String, var skelPaths: Array<String>): CompositeTask() {

    private var skeletonDisplay: SpineSkeletonDisplay? = null

    companion object {

        // Load tasks shared by cache key, so the same skeleton is only loaded once per renderer
        var cache = mutableMapOf<UInt, SpineSkeletonLoadTask>()
            private set

        fun evictSkeleton(display: SpineSkeletonDisplay) {
            // Matching keys are gathered first, so the map is not changed while it is being
            // iterated.
            val keysToRemove = mutableMapOf<UInt, SpineSkeletonLoadTask>()
            for (k in cache) {
                if (k.value.skeleton == display) {
                    keysToRemove[k.key] = k.value
                }
            }
            keysToRemove.forEach { k->
                cache.remove(k.key)
            }
        }
    }

    /**
     * Including the renderer's hash keeps the same files loaded on another renderer in a separate
     * entry.
     */
    private val cacheKey = Hashing.hashStrings(skelPaths + path + renderer.hashCode().toString())

    var skeleton: SpineSkeletonDisplay?
        get() = skeletonDisplay
        set(value) {skeletonDisplay = value}

    private fun copySkeletonFrom(source: SpineSkeletonLoadTask) {
        val src = source.skeletonDisplay ?: return
        this.skeletonDisplay = src.copy()
        this.skeletonDisplay?.let { it.texture = src.texture?.share() }
    }

    override fun doInit() {
        if(cache.containsKey(cacheKey)){
            val loaded = checkNotNull(cache[cacheKey])
            if(loaded.isFinished){
                copySkeletonFrom(loaded)
            } else {
                // Wait for the task that is already loading the same skeleton
                val waitTask = ManualTask()
                add(waitTask)
                waitTask.start()
                loaded.onFinishSignal.add(object : EventListener<Event> {override fun onEvent(event: Event?) {copySkeletonFrom(loaded); waitTask.done()}})
            }
        } else {
            val task = CompositeTask()
            task.add(FileLoadTaskFactory.create(path + ".atlas"))
            skelPaths.forEach {task.add(FileLoadTaskFactory.create(it))}
            val atlasTask = renderer.textureManager.loadTexture(renderer, path + ".png", 12)
            task.add(atlasTask)
            task.onFinishSignal.add(object : EventListener<Event> {override fun onEvent(event: Event?) {
                // On failure or cancellation the entry is removed, so a later task for the same
                // key loads again instead of copying nothing.
                if(isCancelled || !task.isSuccess) {
                    cache.remove(cacheKey)
                    cancel()
                    return
                }
                // Children are in add order, with the atlas first and then the skeleton files; the
                // loop stops at the first child that is not a binary file load.
                val atlas = (task.children[0] as BinaryFileLoadTask).bytes
                val skels = mutableListOf<ByteArray>()
                for(i in 1 until task.children.size){
                    if(task.children[i] !is BinaryFileLoadTask) break
                    skels.add((task.children[i] as BinaryFileLoadTask).bytes)
                }
                skeleton = SpineSkeletonDisplay(renderer, path, skelPaths.asIterable().toList(), atlas, skels)
                skeleton!!.texture = atlasTask.texture
            }})
            // Registered before the loads start, so tasks created in the meantime find this one
            // and wait for it.
            cache.put (cacheKey, this)
            add(task)
            task.start()
        }
    }
}
