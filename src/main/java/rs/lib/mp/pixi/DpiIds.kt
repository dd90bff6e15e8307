package rs.lib.mp.pixi

/** The screen density classes, from the lowest; DPIS holds the highest dpi of each. */
object DpiIds {
    /**
     * Same order as DPIS: IDS[i] names the class whose highest dpi is DPIS[i], so "hdpi" goes with
     * 240.
     */
    private val IDS = arrayOf("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi")
    @JvmField
    val DPIS = intArrayOf(120, 160, 240, 320, 480, 640)

    @JvmStatic
    fun ids(): Array<String> = IDS
}
