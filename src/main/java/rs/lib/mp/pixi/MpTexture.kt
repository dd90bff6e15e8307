package rs.lib.mp.pixi

/**
 * A texture of the renderer, with the id GL would give it. Each display that shares it disposes it
 * once; it is freed, and its id becomes -1, when the last one has.
 */
class MpTexture(private val textureId: Int) : BaseTexture() {
    /**
     * Starts at 1 for the creator. share adds one and dispose takes one away.
     */
    private var users = 1

    /** Counts one more display that uses this texture. */
    fun share(): MpTexture {
        users++
        return this
    }

    /**
     * Created, shared once and disposed twice gives -1.
     */
    fun getTextureId() = if (users > 0) textureId else -1

    fun dispose() {
        // Never goes below 0, so extra disposes change nothing.
        if (users > 0) users--
    }
}
