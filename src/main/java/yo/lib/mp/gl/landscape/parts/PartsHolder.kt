package yo.lib.mp.gl.landscape.parts

/** The switch of the landscape's extra parts: on until a promo script turns it off; the parts-less landscapes here read none. */
object PartsHolder {
    /**
     * Other code can read this, but Kotlin code can change it only through setEnabled.
     */
    var enabled = true
        private set

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
