/*
 * Loads a sprite tree for the current season, either from bundled assets or from files downloaded
 * from the appdata server, and swaps it into the part's display container. Loads start in three
 * ways: a preload task wrapped in a 2-second timeout, updateSeason when the season changes, and
 * startSeasonLoad on a renderer reload request. Each load is a task from createSeasonLoadTask, and
 * its finish callback releases the old tree, installs the new one and re-attaches it while the
 * part is attached. Until a tree is shown, a LandscapeStub covers the view below the horizon, and
 * it is removed after the new container fades in over about 600 ms. seasonLoadTask and
 * loadingSeasonId describe the one load in flight.
 */
package yo.lib.mp.gl.landscape.parts

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RendererTask
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.SpriteTreeRemoteLoadTask
import rs.lib.mp.task.Task2
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TimeoutTask
import core.MainThread
import core.Logger
import platform.Platform
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.appdata.AppdataServer
import yo.lib.mp.model.location.climate.SeasonMap
import y6.Ticker

open class SpriteTreeSeasonBook(id: String) : LandscapePart(id) {
    /**
     * Passed unchanged to the remote load task.
     */
    private var fileVariant: Int = 0
    private var landscapePath: String? = null
    private var subfolder: String? = null
    /**
     * True between attachSpriteTree and detachSpriteTree.
     */
    protected var containerReady = false
    private var seasonLoadTask: RendererTask? = null
    private var spriteTree: SpriteTree? = null
    private var landscapeStub: LandscapeStub? = null
    /**
     * Non-null while a load is in flight; updateSeason compares it with the wanted season so it
     * does not restart the same load.
     */
    private var loadingSeasonId: String? = null
    private var seasonFadeInTimer: Ticker? = null
    /**
     * Alpha of the custom container during the fade-in, from 0 to 1.
     */
    private var fadeAlpha = 0f
    /**
     * Set when a reload request arrives while detached; doAttach consumes it.
     */
    private var pendingStart = false
    /**
     * Records that onStartSignal fired, so the finish callback can log loads that finished without
     * a recorded start.
     */
    private var loadStartRecorded = false

    // 1 - bundled assets, 2 - files downloaded from the appdata server
    private var fileResidence = 1

    /**
     * Pass false for landscapes that do not need it
     */
    protected var stubEnabled = true

    /**
     * A reload request restarts loading at once if attached, or defers it to the next doAttach.
     */
    private val renderListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            if (isAttached) {
                startSeasonLoad()
            } else {
                pendingStart = true
            }
        }
    }

    /**
     * Pairs with landscape.onLoadFinish in the finish callback; after disposal it logs and skips
     * the notification.
     */
    private val loadStartListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            loadStartRecorded = true
            if (isDisposed) {
                Logger.logException(IllegalStateException("SpriteTreeSeasonBook LoadTask.onStartSignal(), but part disposed"))
                return
            }
            landscape.onLoadStart()
        }
    }

    /**
     * The loaded root becomes the part's container, and a fade-in runs only when a stub is
     * currently covering the view.
     */
    private fun attachSpriteTree() {
        containerReady = true
        val root = this.spriteTree?.getRoot() ?: error("Required value was null.")
        (this.dob as DisplayContainer).addChild(root)
        this.container = root
        if (this.landscapeStub != null) {
            startFadeIn()
        }
        onSpriteTreeAttached()
    }

    protected fun onSpriteTreeAttached() {
    }

    override fun hasCustomContainer(): Boolean =
        this.customContainer != null

    /**
     * A deferred reload takes priority; with no tree loaded yet, only a stub is shown; otherwise
     * the existing tree is attached and the season is rechecked.
     */
    override fun doAttach() {
        if (this.pendingStart) {
            this.pendingStart = false
            startSeasonLoad()
            return
        }
        val spriteTree = this.spriteTree
        if (spriteTree == null) {
            if (this.stubEnabled) {
                createLandscapeStub()
            }
            return
        }
        if (spriteTree.getRoot() == null) {
            error("SeasonBook.doAttach(), spriteTree.getRoot() is null, skipped, seasonId=${this.seasonId}, path=${path}")
        }
        attachSpriteTree()
        this.updateSeason()
    }

    /**
     * Creates asset load task
     */
    private fun createAssetLoadTask(renderer: MpPixiRenderer, filePath: String): RendererTask {
        val url = buildAssetUrl(filePath)
        return SpriteTreeDiskLoadTask(renderer, url, 4)
    }

    /**
     * Creates remote load task
     */
    private fun createRemoteLoadTask(renderer: MpPixiRenderer, filePath: String): RendererTask {
        // relativePath is the appdata key whose usage is marked; baseUrl and dataUrl both end with
        // the landscape path.
        val baseUrl = AppdataServer.LANDSCAPE_ROOT_URL + "/" + this.landscapePath
        val relativePath = AppdataServer.buildRelativePathForLandscapeResource(this.landscapePath + "/" + filePath)
        val dataUrl = "appdata/landscape/" + this.landscapePath
        val task = SpriteTreeRemoteLoadTask(renderer, filePath, this.fileVariant, baseUrl, dataUrl)
        task.state = 12
        // The first change event of the download marks the season file as used.
        task.changed.once(object : EventListener<Any?> {
            override fun onEvent(event: Any?) {
                this@SpriteTreeSeasonBook.markSeasonFileUsage(relativePath)
            }
        })
        // The landscape learns of the download only once the task actually starts.
        task.onStartSignal.once(object : EventListener<Event> {
            override fun onEvent(event: Event) {
                this@SpriteTreeSeasonBook.landscape.addDownloadTask(task)
            }
        })
        return task
    }

    private fun createSeasonLoadTask(renderer: MpPixiRenderer, seasonId: String): RendererTask {
        // fileResidence stays 1 unless setNativeLandscapePath switched it to 2.
        val task: RendererTask = when (this.fileResidence) {
            1 -> createAssetLoadTask(renderer, seasonId)
            2 -> createRemoteLoadTask(renderer, seasonId)
            else -> error("Unexpected fileResidence=${this.fileResidence}")
        }
        // These listeners are removed again in finishLoad, or in doDispose when the task is not
        // running.
        task.onStartSignal.add(loadStartListener)
        task.onFinishCallback = loadFinishListener
        return task
    }

    private val loadFinishListener: Task2.FinishCallback = object : Task2.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            if (!loadStartRecorded) {
                Logger.info("Season load start is not recorded, path=" + this@SpriteTreeSeasonBook.path)
            }
            // Reset so that the next load starts unrecorded.
            loadStartRecorded = false
            this.finishLoad()
            this@SpriteTreeSeasonBook.landscape.onLoadFinish()
        }

        // Task state is cleared before the success check, so a failed or cancelled load keeps the
        // current tree and allows a new load.
        fun finishLoad() {
            val task = seasonLoadTask ?: error("Required value was null.")
            if (task.isRunning()) {
                error("seasonLoadTask is running")
            }
            if (!task.isStarted()) {
                error("seasonLoadTask was not started")
            }
            val loadedSeasonId = loadingSeasonId
            if (loadedSeasonId == null) {
                error("SeasonBook, loadingSeasonId is null, skipped, this=${this}")
            }
            task.onStartSignal.remove(loadStartListener)
            task.onFinishCallback = null
            seasonLoadTask = null
            loadingSeasonId = null
            if (!task.isSuccess()) {
                return
            }
            if (isDisposed) {
                (task.batch ?: error("Required value was null.")).release()
                return
            }
            seasonId = loadedSeasonId
            // The old tree is detached before it is released, then the new batch replaces it and
            // is attached if the part is attached.
            if (isAttached) {
                detachSpriteTree()
            }
            spriteTree?.release()
            spriteTree = task.batch
            val landscapeInfo = landscape.getInfo()
            if (spriteTree == null) {
                error("spriteTree is null, loadedSeasonId=${loadedSeasonId}, landscape=${landscapeInfo.id}, task.error=${task.error}, task.isSuccess=${task.isSuccess()}, task.isCancelled=${task.isCancelled()}")
            }
            if (isAttached) {
                attachSpriteTree()
            }
        }
    }

    private fun markSeasonFileUsage(filePath: String) {
        // The path must contain a slash, and the text after the last slash must be a season id.
        // For "landscape/x/winter" the season is "winter".
        val slashIndex = filePath.lastIndexOf("/")
        // For "landscape/x/winter", slashIndex points at the last slash and the season is
        // "winter"; a last segment that is not in SeasonMap.SEASONS throws after adding logger
        // context.
        if (slashIndex == -1) {
            error("slash missing in path")
        }
        val season = filePath.substring(slashIndex + 1)
        if (!SeasonMap.SEASONS.contains(season)) {
            Logger.addContext("season", season)
            Logger.addContext("filePath", filePath)
            error("File name is not a season")
        }
        val appdataRepo = YoModel.appdataRepo
        // 43200000 ms is 12 hours in debug builds, and 604800000 ms is 7 days otherwise.
        val timeToLiveMs: Long = if (Platform.isDebug) 43200000L else 604800000L
        appdataRepo.markFileUsage(filePath, timeToLiveMs)
    }

    /**
     * Runs on each half-day tick to refresh the usage mark of the current season file on a
     * background thread.
     */
    private fun markFileUsageAsync() {
        val seasonId = this.seasonId
        // Bundled season files (no landscape path) are no appdata files to mark.
        if (seasonId == null || this.landscapePath == null) return
        val filePath = AppdataServer.buildRelativePathForLandscapeResource(this.landscapePath + "/" + seasonId)
        MainThread.getBackground().post {
            // The part may be disposed before the background job runs.
            if (this@SpriteTreeSeasonBook.isDisposed) return@post
            this@SpriteTreeSeasonBook.markSeasonFileUsage(filePath)
        }
    }

    /**
     * Remove landscape stub when real landscape part will be ready
     */
    private fun removeLandscapeStub() {
        // Requires a stub to exist; the stub is removed from the display object and disposed.
        val dobContainer = this.dob as DisplayContainer
        val stub = this.landscapeStub ?: error("Required value was null.")
        dobContainer.removeChild(stub)
        stub.dispose()
        this.landscapeStub = null
    }

    private val fadeTickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            val timer = seasonFadeInTimer ?: error("Required value was null.")
            // Each tick adds deltaMs/600; for example a 16 ms tick adds about 0.027, so alpha
            // passes 1 after about 600 ms.
            this@SpriteTreeSeasonBook.fadeAlpha = this@SpriteTreeSeasonBook.fadeAlpha + timer.getDeltaMs() / 600f
            if (this@SpriteTreeSeasonBook.fadeAlpha > 1) {
                // At full opacity the timer is stopped and unhooked, and any stub is removed.
                this@SpriteTreeSeasonBook.fadeAlpha = 1f
                timer.stop()
                timer.event.remove(this)
                this@SpriteTreeSeasonBook.seasonFadeInTimer = null
                this@SpriteTreeSeasonBook.landscapeStub?.let {
                    this@SpriteTreeSeasonBook.removeLandscapeStub()
                }
            }
            this@SpriteTreeSeasonBook.applyCustomContainerAlpha()
        }
    }

    protected fun onSpriteTreeDetached() {
    }

    /**
     * Any stub is removed before the sprite tree, so no cover is left behind while detached.
     */
    override fun doDetach() {
        if (this.landscapeStub != null) {
            removeLandscapeStub()
        }
        detachSpriteTree()
    }

    private fun detachSpriteTree() {
        this.containerReady = false
        onSpriteTreeDetached()
        // Stopping the fade here keeps fadeTickListener from reading a null timer later.
        this.seasonFadeInTimer?.let {
            it.stop()
            it.event.remove(this.fadeTickListener)
            this.seasonFadeInTimer = null
        }
        this.customContainer?.let {
            val dobContainer = this.dob as DisplayContainer
            if (it.parent == dobContainer) {
                dobContainer.removeChild(it)
            }
        }
        // After detaching, the part is left with an empty container rather than the tree root.
        this.container = DisplayContainer()
    }

    override fun doDispose() {
        renderer.onReloadRequest.remove(this.renderListener)
        // A running task is cancelled; an idle one just loses its listeners so no callback reaches
        // the disposed part.
        seasonLoadTask?.let { task ->
            Logger.debug("seasonLoadTask.isRunning()=" + task.isRunning())
            if (task.isRunning()) {
                task.cancel()
            } else {
                task.onStartSignal.remove(this.loadStartListener)
                task.onFinishCallback = null
            }
            this.seasonLoadTask = null
        }
        this.spriteTree?.release()
        this.spriteTree = null
        this.seasonFadeInTimer?.stop()
        this.seasonFadeInTimer?.event?.remove(this.fadeTickListener)
        this.seasonFadeInTimer = null
        super.doDispose()
    }

    override fun doInit() {
        renderer.onReloadRequest.add(this.renderListener)
    }

    override fun doSeasonChange() {
        this.updateSeason()
    }

    override fun doHalfDayTick() {
        this.markFileUsageAsync()
    }

    override fun doCreatePreloadTask(): Task2 {
        val renderer = this.renderer
        val seasonId = this.findSeasonId()
        // Only one load may be in flight; a preload over an existing load throws.
        if (this.seasonLoadTask != null) {
            error("seasonLoadTask is not null, seasonId=${seasonId}")
        }
        this.loadingSeasonId = seasonId
        val loadTask = createSeasonLoadTask(renderer, seasonId)
        this.seasonLoadTask = loadTask
        // The inner task stays in seasonLoadTask for finishLoad, and the returned timeout wrapper
        // gives it 2000 ms.
        val task = TimeoutTask(2000L, loadTask)
        task.setName("SpriteTreeSeasonBook.doCreatePreloadTask, timeoutTask")
        return task
    }

    protected fun getSpriteTree(): SpriteTree? {
        return this.spriteTree
    }

    override fun buildDobForKeyOrNull(key: String?): DisplayObject? {
        // Only valid while attached; a null key gives null, and other keys need a loaded tree.
        if (!isAttached) throw IllegalStateException("SeasonBook is not attached")
        if (key == null) return null
        val spriteTree = this.spriteTree ?: error("Required value was null.")
        return spriteTree.buildDobForKey(key)
    }

    private fun buildAssetUrl(filePath: String): String {
        var name = this.landscape.assetsPath
        if (this.baseUrl != null) {
            name = this.baseUrl!!
        }
        val url = this.subfolder?.let { (name + "/") + it } ?: name
        return "assets://" + url + "/" + filePath
    }

    fun setSubfolder(subfolder: String?) {
        this.subfolder = subfolder
    }

    protected fun setSpriteTree(spriteTree: SpriteTree?) {
        this.spriteTree = spriteTree
    }

    /**
     * Affects only load tasks created after the call.
     */
    fun setNativeLandscapePath(landscape: Landscape, fileVariant: Int) {
        this.fileResidence = 2
        this.landscapePath = AppdataServer.resolveNativeLandscapePath(landscape.getInfo().id)
        this.fileVariant = fileVariant
    }

    private fun updateSeason() {
        val seasonId = findSeasonId()
        // Loading the same season already in flight does nothing; a load for another season is
        // cancelled and replaced.
        if (loadingSeasonId != null) {
            if (loadingSeasonId == seasonId) {
                return
            }
            seasonLoadTask?.cancel() ?: error("Required value was null.")
            this.seasonLoadTask = null
        }
        // No load starts when the wanted season is already shown.
        if (this.seasonId == seasonId) {
            return
        }
        val renderer = this.renderer
        if (this.seasonLoadTask != null) {
            error("seasonLoadTask is not null, seasonId=${seasonId}")
        }
        this.loadingSeasonId = seasonId
        val task = createSeasonLoadTask(renderer, seasonId)
        task.start()
        this.seasonLoadTask = task
    }

    private fun createLandscapeStub() {
        if (this.landscapeStub != null) {
            throw RuntimeException("landscapeStub is not null")
        }
        val landscapeStub = LandscapeStub(this.view)
        val yHorizon = this.view.getHorizonY()
        (this.dob as DisplayContainer).addChild(landscapeStub)
        // With horizonY 600, vectorScale 2 and view height 1000, the stub sits at y 598 with
        // height 402, reaching to the bottom of the view.
        landscapeStub.setY(yHorizon - 1 * this.vectorScale)
        landscapeStub.setWidth(this.view.getWidth())
        landscapeStub.setHeight(this.view.getHeight() - (yHorizon - 1 * this.vectorScale))
        this.landscapeStub = landscapeStub
    }

    fun startFadeIn() {
        val stage = this.landscape.getStage() ?: error("Required value was null.")
        // With animation disabled, the stub goes away and the container becomes fully opaque at
        // once.
        if (stage.renderer.isAnimationDisabled()) {
            if (this.landscapeStub != null) {
                removeLandscapeStub()
            }
            this@SpriteTreeSeasonBook.fadeAlpha = 1f
            this@SpriteTreeSeasonBook.applyCustomContainerAlpha()
        } else {
            this.fadeAlpha = 0f
            applyCustomContainerAlpha()
            // A running fade timer is only logged here, not stopped, before a new one replaces it.
            if (this.seasonFadeInTimer != null) {
                Logger.logException(IllegalStateException("seasonFadeInTimer != null"))
            }
            val timer = Ticker(16L)
            timer.event.add(this.fadeTickListener)
            timer.start()
            this@SpriteTreeSeasonBook.seasonFadeInTimer = timer
        }
    }

    /**
     * Requires customContainer to be set, or it throws.
     */
    private fun applyCustomContainerAlpha() {
        val dobContainer = this.customContainer ?: error("Required value was null.")
        dobContainer.setAlpha(this.fadeAlpha)
    }

    /**
     * Restarts season loading, creating the landscape stub if needed.
     */
    private fun startSeasonLoad() {
        // Unlike updateSeason, this loads even when the season has not changed, after dropping the
        // shown tree and cancelling any load in flight.
        val renderer = this.renderer
        if (this.customContainer != null) {
            detachSpriteTree()
        }
        if (this.landscapeStub == null && this.stubEnabled) {
            createLandscapeStub()
        }
        this.seasonLoadTask?.cancel()
        val seasonId = findSeasonId()
        this.loadingSeasonId = seasonId
        val task = createSeasonLoadTask(renderer, seasonId)
        task.start()
        this.seasonLoadTask = task
    }

    companion object
}
