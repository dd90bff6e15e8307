package yo.lib.mp.model

import core.YoApp

object StoreUtil {
    /** The link that opens this app's page in the store the app came from. */
    fun getProductRatePageUrl(): String {
        val id = YoApp.getContext().packageName
        return when (YoModel.store) {
            Store.AMAZON -> "amzn://apps/android?p=$id"
            Store.HUAWEI -> "appmarket://details?id=$id"
            // Each of these stores opens through its own link scheme.
            Store.RUSTORE -> "rustore://apps.rustore.ru/app/$id"
            else -> "market://details?id=$id"
        }
    }
}
