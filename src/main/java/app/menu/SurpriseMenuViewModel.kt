/*
 * Builds the surprise submenu that MainMenuViewModel refreshes before each main menu build.
 * Entries from the selected landscape's manifest come first, then Football, then Fiesta and Amelie
 * according to flags held by the parent model. Ad entries come last. They appear only under
 * extras, for a free non-trial license with ads available, outside one store and without capture
 * builds. A remote config flag also controls the final entry.
 */
package app.menu

import ne.BaseViewModel
import locale.LocaleManager
import v5.BuildFlags
import x6.AppFeatures
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection

class SurpriseMenuViewModel(private val menuViewModel: MainMenuViewModel): BaseViewModel() {
    val items: MutableList<MenuItem> = ArrayList()

    fun buildSurpriseItems() {
        items.clear()
        // checkNotNull throws when no location is selected. The elvis throw fires when the
        // resolved landscape has no info, so building fails rather than yielding an empty list.
        var info = LandscapeInfoCollection.getOrNull(YoModel.landscapeManager.resolveLandscapeIdForLocationId(checkNotNull(YoModel.locationManager.selectedId)))
            ?: throw IllegalStateException("Required value was null.")
        // Only a landscape with a manifest contributes entries. A manifest without a surprise UI
        // or children adds none.
        if (info.hasManifest) {
            info.manifest.surpriseMenuUi?.children?.forEach {
                val item = MenuItem(it.id, null, LocaleManager.localize(it.label))
                item.emoji = it.emoji
                items.add(item)
            }
        }
        var item = MenuItem("football", null, LocaleManager.localize("Football"))
        item.emoji = "\u26bd"
        items.add(item)

        if (menuViewModel.fiestaEnabled) {
            item = MenuItem("fiesta", null, LocaleManager.localize("Fiesta"))
            item.emoji = "\uD83C\uDF88"
            items.add(item)
        }

        if (menuViewModel.amelieEnabled) {
            item = MenuItem("amelie", null, LocaleManager.localize("Amelie"))
            item.emoji = "\u2601"
            items.add(item)
        }

        if (AppFeatures.hasExtras()) {
            val licenseManager = YoModel.licenseManager
            if (licenseManager.isFree && YoModel.isAdsAvailable) {
                if (!licenseManager.isTrial) {
                    if (YoModel.store != Store.HUAWEI && !BuildFlags.storeShots && !BuildFlags.videoCapture) {
                        // Only the language code decides the name. Language code ru gets a fixed
                        // alternative name, and all other languages get "Snow Globus".
                        val language = LocaleManager.languageCode(checkNotNull(LocaleManager.currentLocale)).lowercase()
                        var name = "Snow Globus"
                        if ("ru" == language) {
                            name = "\u0421\u043d\u043e\u0443 \u0413\u043b\u043e\u0431\u0443\u0441"
                        }
                        val item = MenuItem("snow_globus", null, "$name - ${LocaleManager.localize("Ad")}")
                        item.emoji = "\ud83c\udf84"
                        items.add(item)
                        // This entry sits inside the Snow Globus branch, so it also needs every ad
                        // condition above plus the remote flag.
                        if (YoModel.remoteConfig.getBoolean("fillwords_show_menu_item")) {
                            val text = "\u0418\u0433\u0440\u0430 \u0432 \u0441\u043b\u043e\u0432\u0430"
                            val item = MenuItem("fillwords", null, "$text - ${LocaleManager.localize("Ad")}")
                            // The label is set to the same string as the id. The separator marks
                            // this entry off from the entries before it.
                            item.label = "fillwords"
                            item.separatorBefore = true
                            items.add(item)
                        }
                    }
                }
            }
        }
    }

    override fun onCleared() {
    }

    companion object {
    }
}
