package yo.lib.mp.model

import config.ConfigDefaultsLocator
import rs.lib.mp.task.Task2

/** Puts the shipped default values into the remote config. */
class RemoteConfigLoadTask(private val locator: ConfigDefaultsLocator) : Task2() {
    override fun doStart() {
        // putAll overwrites any value already held under the same key.
        YoModel.remoteConfig.setDefaults(locator.readDefaults())
        // Finishes within start, because the defaults are read synchronously.
        done()
    }
}
