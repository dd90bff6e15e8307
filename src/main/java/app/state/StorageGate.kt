/*
 * Gates storage features behind a platform check and holds the swappable first and second
 * strategies. isEnabled reports false on unsupported platforms whatever the flag holds.
 */
package app.state

import platform.Platform
import app.storage.StorageAccess
import app.strategy.DefaultFirstStrategy
import app.strategy.DefaultSecondStrategy
import app.strategy.FirstStrategy
import app.strategy.SecondStrategy

object StorageGate {
  lateinit var storageAccess: StorageAccess

  @JvmField var firstStrategy: FirstStrategy = DefaultFirstStrategy()
  @JvmField var secondStrategy: SecondStrategy = DefaultSecondStrategy()

  private var enabled: Boolean = false

  @JvmStatic
  fun isEnabled(): Boolean = if (!Platform.isSupported()) false else enabled

  @JvmStatic
  fun setEnabled(value: Boolean) {
    // Enabling on an unsupported platform throws IllegalStateException, but disabling is always
    // allowed.
    if (value) check(Platform.isSupported())
    enabled = value
  }
}
