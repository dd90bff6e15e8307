package v6

import j5.SoundManager

/** Makes the sounds the app plays from its assets. */
object SoundFactory {
    /**
     * Passes the asset path to the manager as given.
     */
    fun create(manager: SoundManager, assetPath: String): SoundManager.Source = manager.createSource(assetPath)
}
