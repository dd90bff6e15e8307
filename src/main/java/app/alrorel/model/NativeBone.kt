/*
 * Implements BoneInfo by passing FbBone values straight through, turning null strings into empty
 * ones and wrapping any transform in a new NativeTransform.
 */
package app.alrorel.model

import alroRel.objects.fb.FbBone

class NativeBone(private val nativeBone: FbBone): BoneInfo(nativeBone) {

    override val inheritRotation: Boolean get() {
        return nativeBone.inheritRotation
    }

    override val inheritScale: Boolean get() {
        return nativeBone.inheritScale
    }

    override val length: Int get() {
        return nativeBone.length
    }

    override val name: String get() {
        return nativeBone.name.orEmpty()
    }

    override val parent: String get() {
        // The parent is text, not a BoneInfo; when the native parent is null it reads as an empty
        // string, so test for empty, not null.
        return nativeBone.parent.orEmpty()
    }

    override val transform: TransformInfo? get() {
        // Null when the bone has no transform.
        return nativeBone.transform?.let { NativeTransform(it) }
    }
}
