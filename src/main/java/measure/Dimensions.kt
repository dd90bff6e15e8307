package measure

/** Sizes in pixels, rounded to whole ones. */
object Dimensions {
    @JvmStatic
    fun round(value: Number): Int = Math.round(value.toFloat())
}
