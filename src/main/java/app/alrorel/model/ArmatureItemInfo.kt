/*
 * Abstract view of one armature item, giving indexed animations and bones with their counts, a
 * name and an optional skin.
 */
package app.alrorel.model

import interop.NativeBase

abstract class ArmatureItemInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract fun getAnimation(index: Int): AnimationInfo?
    abstract val animationLength: Int
    abstract fun getBone(index: Int): BoneInfo?
    abstract val boneLength: Int
    abstract val name: String
    abstract val skin: SkinInfo?

}
