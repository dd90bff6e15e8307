package yo.lib.mp.model.landscape

import config.Settings

/** What the app knows of a landscape. */
class LandscapeInfo(val id: String) {
    /** It came with the latest showcase. */
    var isNew = false
    /** The user was told of it. */
    var isNotified = false
    private var loadedManifest: LandscapeManifest? = null
    /** When the trial of the landscape started (ms); 0 while none has. Kept in the settings by apply(). */
    var trialTimestamp: Long = (Settings.instance.getValue("trial.$id") as? Long) ?: 0L
    /** The trial was a reward (e.g. for an ad watched): it tells "unlocked" in place of an offer. */
    var isRewardedTrial = false

    val hasManifest: Boolean
        get() = loadedManifest != null

    /** The landscape's manifest; only once it is loaded (hasManifest). */
    var manifest: LandscapeManifest
        get() = checkNotNull(loadedManifest) { "manifest not loaded, id=$id" }
        set(value) {
            loadedManifest = value
        }

    /** The days left of the landscape's trial: all of them until it starts, then fewer each day, 0 when over. */
    val trialDaysCounter: Int
        get() {
            if (trialTimestamp == 0L) return TRIAL_DAYS
            val daysGone = (System.currentTimeMillis() - trialTimestamp) / DAY_MS
            return (TRIAL_DAYS - daysGone).coerceAtLeast(0).toInt()
        }

    fun apply() {
        Settings.instance.setValue("trial.$id", if (trialTimestamp == 0L) null else trialTimestamp)
    }

    companion object {
        const val TRIAL_DAYS = 3
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}

/** What a landscape tells of itself: its [name], its icon, and whether it is [isFree] (else a part of the full version). */
class LandscapeManifest(val name: String?, val drawableId: Int, val isFree: Boolean)
