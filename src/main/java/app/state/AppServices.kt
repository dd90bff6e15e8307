/*
 * Holds process-wide service instances as static lateinit fields; each must be assigned before its
 * first read, or the read throws UninitializedPropertyAccessException.
 */
package app.state

import android.annotation.SuppressLint
import app.map.MapFactory
import app.notification.OngoingNotificationController
import app.persistence.LandscapeStorage

object AppServices {
  @JvmStatic lateinit var signInClientAccess: SignInClientAccess
  @JvmStatic lateinit var dynamicLinks: DynamicLinks
  @JvmStatic lateinit var fileProviderAuthority: String
  @JvmStatic lateinit var mapFactory: MapFactory
  @SuppressLint("StaticFieldLeak")
  @JvmStatic lateinit var landscapeStorage: LandscapeStorage
  @JvmStatic lateinit var ongoingNotificationController: OngoingNotificationController
}
