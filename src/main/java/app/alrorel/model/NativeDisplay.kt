/*
 * Implements DisplayInfo over an FbDisplay, with null name and type read as empty strings and any
 * transform wrapped on each access.
 */
package app.alrorel.model

import alroRel.objects.fb.FbDisplay

class NativeDisplay(private val nativeDisplay: FbDisplay): DisplayInfo(nativeDisplay) {

    override val name: String get() {
        return nativeDisplay.name.orEmpty()
    }

    override val transform: TransformInfo? get() {
        return nativeDisplay.transform?.let { NativeTransform(it) }
    }

    override val type: String get() {
        return nativeDisplay.type.orEmpty()
    }
}
