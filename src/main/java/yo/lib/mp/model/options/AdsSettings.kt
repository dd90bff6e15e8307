package yo.lib.mp.model.options

import config.Settings

/** When the post-splash interstitial (psi) and its "buy unlimited" offer were last shown; 0 for never. */
object AdsSettings {
    val psiDisplayTimestamp: Long
        get() = (Settings.instance.getValue("psiDisplayTimestamp") as Long?) ?: 0L

    val psiBuyUnlimitedTimestamp: Long
        get() = (Settings.instance.getValue("psiBuyUnlimitedTimestamp") as Long?) ?: 0L

    fun timestampPsiDisplay() {
        // Device wall-clock time, so a clock change moves it.
        Settings.instance.setValue("psiDisplayTimestamp", System.currentTimeMillis())
    }

    fun timestampPsiBuyUnlimited() {
        Settings.instance.setValue("psiBuyUnlimitedTimestamp", System.currentTimeMillis())
    }
}
