/*
 * Abstract read-only view of an armature set: indexed armature items and their count, a frame rate
 * and a name.
 */
package app.alrorel.model

import interop.NativeBase

abstract class ArmatureInfo(nativeObject: Any): NativeBase(nativeObject) {

    abstract fun getArmatureItem(index: Int): ArmatureItemInfo?
    abstract val armatureLength: Int
    abstract val frameRate: Int
    abstract val name: String
}
