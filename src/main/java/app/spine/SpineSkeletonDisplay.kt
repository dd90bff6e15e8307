/*
 * Draws and animates one Spine skeleton that native code holds behind an integer handle. Loading
 * fills three pointers, which become the skeleton, animation-state and animation-data wrappers.
 * Playback and mixing go through those wrappers, while updates, colour, bounds and drawing use the
 * handle directly. Rendering binds the spine shader and matrix first, and disposal evicts the
 * display from the load-task cache before freeing the handle.
 */
package app.spine

import graphics.loadShader

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.MpTexture
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.RenderObject

import core.Logger
import core.NativeBridge

class SpineSkeletonDisplay(
    renderer: MpPixiRenderer,
    val path: String,
    val skeletonPaths: List<String>,
    atlasBytes: ByteArray?,
    skeletonBytes: List<ByteArray>?
): RenderObject() {

    private val nativeBridge = NativeBridge.get()
    /**
     * Native handle from spineLoadSkeleton; it is set to -1 once the display is disposed.
     */
    private var skeletonHandle: Int = 0
    var texture: MpTexture? = null
    /**
     * When true, each transform update advances the animation by the ticker's elapsed time.
     */
    var autoAdvance: Boolean = false
    var skeleton: SpineSkeleton
        private set
    var animationState: SpineAnimationState
        private set
    private var animationData: SpineAnimationData

    init {
        isUpdateEnabled = true
        // Filled by native code with the skeleton, animation state and animation data pointers
        val output = longArrayOf(0L, 0L, 0L)
        this.renderer = renderer
        // Native code loads the skeleton and writes its three pointers into output, so output
        // needs all three slots.
        skeletonHandle = NativeBridge.get().spineLoadSkeleton(renderer, path, skeletonPaths.toTypedArray(), atlasBytes, skeletonBytes?.toTypedArray(), output)
        skeleton = SpineSkeleton(output[0])
        animationState = SpineAnimationState(output[1])
        animationData = SpineAnimationData(output[2])
    }

    fun setAttachment(slot: String, attachment: String) = skeleton.setAttachment(slot, attachment)

    fun setDefaultMix(mix: Float) = animationData.setDefaultMix(mix)
    fun setMix(from: String, to: String, mix: Float) = animationData.setMix(from, to, mix)

    fun updateSkeleton(deltaTime: Float) = NativeBridge.get().spineUpdate(skeletonHandle, deltaTime)

    override fun doInit() {
        shader = renderer.shaderManager.loadShader(renderer,"shaders/spine.glsl")
    }

    override fun doDispose() {
        Logger.debug("doDispose $skeletonHandle")
        texture?.dispose()
        // Evicted before the native free, so no later load task copies this display or shares its
        // disposed texture.
        SpineSkeletonLoadTask.evictSkeleton(this)
        NativeBridge.get().spineFreeSkeleton(skeletonHandle)
        skeletonHandle = -1
        super.doDispose()
    }

    override fun doRender(transform: FloatArray) {
        // Nothing is drawn until a texture is set whose id is not -1.
        val texture = texture?.takeIf {
            it.getTextureId() != -1
        } ?: return

        val shader = requireShader()
        shader.bind()
        shader.setUniformMatrix("uMVMatrix", transform, 1)
        NativeBridge.get().spineRenderSkeleton(skeletonHandle, texture.getTextureId())
    }

    override fun doUpdateTransform() {
        super.doUpdateTransform()
        // deltaMs is scaled to seconds, so 16 ms becomes 0.016.
        if (autoAdvance) updateSkeleton(renderer.ticker.deltaMs * 0.001f)
    }

    fun playAnimation(
        trackIndex: Int,
        name: String,
        loop: Boolean,
        queue: Boolean,
        timeScale: Float = 1f,
        mixDuration: Float? = null
    ): TrackEntry {
        val track = if(queue){
            animationState.addAnimation(trackIndex, name, loop, 0F)
        } else {
            animationState.setAnimation(trackIndex, name, loop)
        }
        track.setTimeScale(timeScale)
        // Without a mix duration the entry keeps the mix data's (the default or the pair's).
        mixDuration?.let { track.setMixDuration(it) }
        // Runs a zero-length update right away, so the change is processed without advancing time.
        nativeBridge.spineUpdate(skeletonHandle, 0f)
        return track
    }

    fun playEmptyAnimation(
        trackIndex: Int,
        queue: Boolean,
        mixDuration: Float
    ) {
        if(queue){
            animationState.addEmptyAnimation(trackIndex, mixDuration, 0F)
        } else {
            animationState.setEmptyAnimation(trackIndex, mixDuration)
        }
        nativeBridge.spineUpdate(skeletonHandle, 0f)
    }

    fun setSkeletonPath(skeletonPath: String) {
        // The skin is read before the native objects are replaced and then set on the new
        // skeleton, so the current skin carries over to the new skeleton.
        val currentSkin = skeleton.getSkin()
        val output = longArrayOf(0L, 0L, 0L)
        NativeBridge.get().spineSetSkeleton(skeletonHandle, skeletonPath, output)
        skeleton = SpineSkeleton(output[0])
        animationState = SpineAnimationState(output[1])
        animationData = SpineAnimationData(output[2])
        skeleton.setSkin(currentSkin)
    }

    fun getBounds(slotIndex: Int): Rectangle {
        val bounds = floatArrayOf(0f, 0f, 0f, 0f)
        nativeBridge.spineGetBounds(skeletonHandle, slotIndex, bounds)
        return Rectangle(bounds[0], bounds[1], bounds[2], bounds[3])
    }

    /**
     * The copy reloads from the same paths with no byte arrays and no texture; the load task
     * shares the texture afterwards.
     */
    fun copy() = SpineSkeletonDisplay(renderer, path, skeletonPaths, null, null)

    override fun setAlpha(value: Float) {
        super.setAlpha(value)
        updateColorTransform()
    }

    override fun setColor(value: Int) {
        super.setColor(value)
    }

    override fun updateColorTransform() {
        val ct = _colorTransform ?: return
        // Alpha is folded into the fourth value of the first group: a ct[3] of 1 with alpha 0.5
        // sends 0.5.
        nativeBridge.spineSetColor(skeletonHandle, floatArrayOf(ct[0], ct[1], ct[2], ct[3] * getAlpha()), floatArrayOf(ct[4], ct[5], ct[6], ct[7]))
    }

    fun setSlotColors(slot: String, ct: FloatArray){
        // ct needs at least eight values; unlike updateColorTransform, this does not apply the
        // display alpha.
        nativeBridge.spineSetColorForSlot(skeletonHandle, slot, floatArrayOf(ct[0], ct[1], ct[2], ct[3]), floatArrayOf(ct[4], ct[5], ct[6], ct[7]))
    }
}
