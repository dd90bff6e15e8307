/*
 * Implements ArmatureInfo over an FbArmature, reading each value live and wrapping each returned
 * item in a fresh NativeArmatureItem.
 */
package app.alrorel.model

import alroRel.objects.fb.FbArmature

class NativeArmature(private val nativeArmature: FbArmature): ArmatureInfo(nativeArmature) {

    override fun getArmatureItem(index: Int): ArmatureItemInfo? {
        return nativeArmature.armature(index)?.let { NativeArmatureItem(it) }
    }

    override val armatureLength: Int get() {
        return nativeArmature.armatureLength
    }

    override val frameRate: Int get() {
        return nativeArmature.frameRate
    }

    override val name: String get() {
        // orEmpty turns a missing native name into an empty string.
        return nativeArmature.name.orEmpty()
    }
}
