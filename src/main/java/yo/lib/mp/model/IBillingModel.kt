/*
 * Exposes billing state as settable properties; LicenseManager counts the licence unlimited
 * whenever isUnlimitedSubscribed or isUnlockedForPeople is true.
 */
package yo.lib.mp.model

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/** The subscription state the licence follows. */
interface IBillingModel {
    var isUnlimitedSubscribed: Boolean
    var hasUserTriedIntroductorySubscription: Boolean
    var onSubscriptionChange: Signal<Event>
    var isUnlockedForPeople: Boolean
}
