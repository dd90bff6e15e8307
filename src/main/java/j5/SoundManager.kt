package j5

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays sounds from the app's assets through MediaPlayer. Its volume scales every sound it plays;
 * dispose() stops and releases them all.
 */
class SoundManager(private val context: Context, val name: String) {
    private val sources = ArrayList<Source>()
    private var volume = 1f

    fun setVolume(volume: Float) {
        this.volume = volume
        // Players already made take the new volume at once.
        sources.forEach { it.applyVolume() }
    }

    fun createSource(assetPath: String): Source = Source(assetPath).also { sources.add(it) }

    fun dispose() {
        sources.forEach { it.release() }
        sources.clear()
    }

    /** A looped sound of an asset; its volume is a part of the manager's. */
    inner class Source(private val assetPath: String) {
        private var player: MediaPlayer? = null
        private var volume = 1f

        fun setVolume(volume: Float) {
            this.volume = volume
            applyVolume()
        }

        fun play() {
            // The player is made and prepared on the first play only; later plays resume the same
            // one.
            val player = player ?: MediaPlayer().also {
                context.assets.openFd(assetPath).use { fd -> it.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length) }
                it.isLooping = true
                // prepare() blocks until the asset is ready to play.
                it.prepare()
                player = it
            }
            applyVolume()
            player.start()
        }

        fun stop() {
            // Paused, not stopped, so play() can start the same prepared player again.
            player?.pause()
        }

        fun isPlaying(): Boolean = player?.isPlaying == true

        internal fun applyVolume() {
            // Product of both volumes: a source at 0.5 under a manager at 0.8 plays at 0.4.
            val v = volume * this@SoundManager.volume
            player?.setVolume(v, v)
        }

        internal fun release() {
            player?.release()
            // Cleared so that a later play() makes a new player.
            player = null
        }
    }
}
