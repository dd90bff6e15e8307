package yo.lib.mp.model.appdata

import yo.lib.mp.model.YoModel

/**
 * The appdata server: the files the app downloads into its appdata folder (landscape season
 * files), on the host `appdata.<root domain>`, laid out as they are kept under appdata/.
 */
object AppdataServer {
    /**
     * Built on every read, so it follows any change of the root domain.
     */
    val LANDSCAPE_ROOT_URL: String
        get() = "http://appdata." + YoModel.rootDomain + "/landscape"

    /** The path of a landscape file relative to the appdata folder, e.g. "landscape/village/winter". */
    fun buildRelativePathForLandscapeResource(path: String): String = "landscape/$path"

    /** The folder of a native landscape's files: the last part of its id ("village" for "com.example.village"). */
    fun resolveNativeLandscapePath(landscapeId: String): String = landscapeId.substringAfterLast(".")
}
