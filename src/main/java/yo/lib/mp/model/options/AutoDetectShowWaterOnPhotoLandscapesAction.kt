package yo.lib.mp.model.options

/**
 * Turns off toShowWaterInPhotoLandscapesAuto in general options
 * when high graphics is not supported
 */
private class AutoDetectShowWaterOnPhotoLandscapesAction(
        private val isSupportingHighGraphics:Boolean
):()->Unit {
    override fun invoke() {
        checkWaterOption()
    }

    fun checkWaterOption() {
        // GeneralOptions is a singleton, so this reads and writes the shared global settings.
        val options = GeneralOptions;
        // turn water off if auto detection is on and high graphics is not supported
        if (options.toShowWaterInPhotoLandscapesAuto && !isSupportingHighGraphics) {
            // Only ever switches the flag off, never on, so calling this repeatedly changes
            // nothing further.
            options.toShowWaterInPhotoLandscapesAuto = false
        }
    }
}
