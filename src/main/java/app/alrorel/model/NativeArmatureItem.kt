/*
 * Implements ArmatureItemInfo over an FbArmatureItem. Animations, bones and the skin are wrapped
 * on each access in new NativeAnimation, NativeBone or NativeSkin objects, and strings are never
 * null.
 */
package app.alrorel.model

import alroRel.objects.fb.FbArmatureItem

class NativeArmatureItem(private val nativeItem: FbArmatureItem): ArmatureItemInfo(nativeItem) {

    override fun getAnimation(index: Int): AnimationInfo? {
        val animation = nativeItem.animation(index)
        // The same null-keeping wrap as the let-based getters, written as an explicit if.
        return if (animation != null) { NativeAnimation(animation) } else { null }
    }

    override val animationLength: Int get() {
        return nativeItem.animationLength
    }

    override fun getBone(index: Int): BoneInfo? {
        return nativeItem.bone(index)?.let { NativeBone(it) }
    }

    override val boneLength: Int get() {
        return nativeItem.boneLength
    }

    override val name: String get() {
        return nativeItem.name.orEmpty()
    }

    override val skin: SkinInfo? get() {
        // With no native skin this returns null rather than an empty wrapper.
        return nativeItem.skin?.let { NativeSkin(it) }
    }
}
