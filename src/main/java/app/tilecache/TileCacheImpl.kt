/*
 * Keeps tile data in an in-memory cache keyed by a string built from tile params, and controls
 * when the whole cache expires. setInitTime records when the cached data began and setKeepTime how
 * long it stays valid; clearWhenExpired then either clears at once or starts a timer whose tick
 * clears it. At most one timer is held, and cancelClear stops and detaches it. removeMatching
 * copies the current keys and runs a task on the main-thread scheduler that drops the entries a
 * filter accepts.
 */
package app.tilecache

import cache.MemoryCache
import core.Logger
import core.MainThread
import platform.Platform
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.ThreadTask
import tile.TileParams
import timer.Timer

object TileCacheImpl : TileCache {

    private const val TAG = "TileCacheImpl"

    private val cache = MemoryCache<String, TileData>()
    /**
     * Zero means no init time yet; setInitTime then just stores the new time without a validity
     * check.
     */
    private var initTime: Long = 0
    private var keepTime: Long = 0
    private var timer: Timer? = null
    /**
     * One shared listener instance, so cancelClear can remove exactly what clearWhenExpired added
     * to the timer.
     */
    private val clearListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            clearAndCancelTimer()
        }
    }

    override fun put(tileData: TileData) {
        val key = cacheKey(tileData.params)
        cache.put(key, tileData)
    }

    override fun remove(tileParams: TileParams) {
        val key = cacheKey(tileParams)
        cache.remove(key)
    }

    override fun get(params: TileParams): TileData? {
        return cache.get(cacheKey(params))
    }

    @JvmStatic
    fun cacheKey(tileParams: TileParams): String {
        // For x=3, y=5, z=10, time=0, source id "s" and layer id "l", the key is "3_5_10_0_s_l";
        // unlike TileParentIndex keys, it includes the source id.
        return (tileParams.x.toString() + "_" + tileParams.y + "_" + tileParams.z + "_"
                + tileParams.time) + "_" + tileParams.layer.source.id + "_" + tileParams.layer.id
    }

    fun setInitTime(time: Long) {
        Logger.debug(TAG, "setInitTime: initTime=$time, prev=$initTime")
        // With initTime=1000, keepTime=5000 and time=4000, 3000 < 5000, so the old init time and
        // cache are kept; with time=7000 the cache is cleared and initTime becomes 7000.
        if (initTime != 0L) {
            val valid = time - initTime < keepTime
            Logger.debug(TAG, "setInitTime: cache valid=$valid")
            if (valid) return

            clearAndCancelTimer()
        }
        initTime = time
    }

    fun getInitTime(): Long {
        return initTime
    }

    fun setKeepTime(time: Long) {
        Logger.debug(TAG, "setTileCacheKeepTime: " + (time / 1000))
        keepTime = time
    }

    fun cancelClear() {
        Logger.debug(TAG, "cancelClear")
        val timer = timer
        if (timer != null) {
            Logger.debug(TAG, "cancelClear: stopping timer")
            timer.stop()
            timer.onTick.remove(clearListener)
            this.timer = null
        }
    }

    /**
     * Clears the cache once the keep time since the init time has passed.
     */
    fun clearWhenExpired() {
        // With keepTime=60000 and elapsed=20000, timeTillClean is 40000, so the timer fires 40
        // seconds from now.
        val elapsed = Platform.currentTimeMillis() - initTime
        var delay = keepTime
        val timeTillClean = delay - elapsed
        if (timeTillClean <= 0) {
            Logger.debug(TAG, "clearWhenExpired: clearing now ...")
            clearAndCancelTimer()
            return
        }
        // time already passed since init counts toward the keep time
        if (elapsed > 0) {
            delay = timeTillClean
        }

        Logger.debug(TAG, "clearWhenExpired: clear after " + delay / 1000 + " sec")
        // An earlier pending clear is stopped, so only this timer can clear the cache.
        cancelClear()
        val timer = Timer(delay, 1)
        this.timer = timer
        timer.onTick.add(clearListener)
        timer.start()
    }


    /**
     * Also called by the timer listener, so a fired timer is stopped and detached before the cache
     * is emptied.
     */
    fun clearAndCancelTimer() {
        Logger.debug(TAG, "clearCacheAndCancelTimer: items=${cache.size()}")
        cancelClear()
        cache.clear()
    }

    /**
     * Predicate that removeMatching uses to pick which cached entries to drop.
     */
    fun interface TileFilter {
        fun matches(tileData: TileData): Boolean
    }

    private class RemoveMatchingTask
    (private val keys: Set<String>, private val filter: TileFilter, scheduler: MainThread) :
        ThreadTask(scheduler) {
        override fun doRun() {
            var removedItems = 0
            val iter: Iterator<String> = keys.iterator()
            while (iter.hasNext()) {
                val key = iter.next()
                // An entry may have gone since the keys were copied, so a missing value is skipped
                // rather than counted.
                val tileData = cache.get(key)
                if (tileData != null && filter.matches(tileData)) {
                    // Removes through params, which rebuilds the same key from the stored tile
                    // data.
                    TileCacheImpl.remove(tileData.params)
                    removedItems++
                }
            }

            Logger.info(TAG, "removed $removedItems items")
        }
    }

    fun removeMatching(condition: TileFilter) {
        // The keys are copied into a new HashSet, so the task iterates a fixed set while entries
        // are removed from the cache.
        val keys: Set<String> = HashSet(cache.keys())
        // An empty cache starts no task.
        if (keys.isEmpty()) {
            return
        }

        val mainThreadScheduler: MainThread = Platform.mainThread()
        val task = RemoveMatchingTask(keys, condition, mainThreadScheduler)
        task.start()
    }
}
