/*
 * Works on float-array matrices: a 2D affine transform stored row by row in six entries as a, c,
 * tx, b, d, ty, and 4x4 matrices of sixteen entries. rotateByCosSin, scale, skew and translate
 * each apply their transform on the left of the current one, in place, so the newest call acts
 * last on a point. toMatrix4 widens the affine form, and multiply and transposeInto work on the
 * 4x4 form.
 */
package rs.lib.mp.pixi

import kotlin.math.cos
import kotlin.math.sin

object Matrices {
    fun createMatrix3() = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
    fun createMatrix4() = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)

    /**
     * Only the six affine entries are reset, and a nine-entry array keeps its bottom row as it
     * was.
     */
    fun setIdentity(m: FloatArray) {
        m[0] = 1f
        m[1] = 0f
        m[2] = 0f
        m[3] = 0f
        m[4] = 1f
        m[5] = 0f
    }

    /**
     * Treats each 4x4 array as column-major: column i of result is lhs times column i of rhs. Each
     * rhs column is read in full before its result column is written, so result may share the rhs
     * array. It must not share lhs, whose entries are read again for every column.
     */
    fun multiply(result:FloatArray, lhs: FloatArray, rhs: FloatArray) {
        var i = 0
        while (i < 4) {
            val offset = i * 4
            val rhsFirst = rhs[offset]
            var sum0 = lhs[0] * rhsFirst
            var sum1 = lhs[1] * rhsFirst
            var sum2 = lhs[2] * rhsFirst
            var sum3 = lhs[3] * rhsFirst
            var k = 1
            while (k < 4) {
                val rhsValue = rhs[offset + k]
                val lhsOffset = k shl 2
                sum0 += lhs[lhsOffset] * rhsValue
                sum1 += lhs[lhsOffset + 1] * rhsValue
                sum2 += lhs[lhsOffset + 2] * rhsValue
                sum3 += lhs[lhsOffset + 3] * rhsValue
                k++
            }
            result[offset] = sum0
            result[offset + 1] = sum1
            result[offset + 2] = sum2
            result[offset + 3] = sum3
            i++
        }
    }

    /**
     * Takes the cosine and sine already computed.
     */
    fun rotateByCosSin(m: FloatArray, cos: Float, sin: Float) {
        val a = m[0]
        val c = m[3]
        val tx = m[1]
        val ty = m[4]
        val worldTx = m[2]
        val worldTy = m[5]

        // Both rows are built from the saved values, so the second row still sees the original
        // first row.
        m[0] = a * cos - c * sin
        m[3] = a * sin + c * cos

        m[1] = tx * cos - ty * sin
        m[4] = tx * sin + ty * cos

        m[2] = worldTx * cos - worldTy * sin
        m[5] = worldTx * sin + worldTy * cos
    }

    fun scale(m: FloatArray, sx: Float, sy: Float) {
        m[0] *= sx
        m[3] *= sy

        m[1] *= sx
        m[4] *= sy

        m[2] *= sx
        m[5] *= sy
    }

    fun setValues(m: FloatArray, a: Float, b: Float, c: Float, d: Float, tx: Float, ty: Float) {
        m[0] = a
        m[3] = b
        m[1] = c
        m[4] = d
        m[2] = tx
        m[5] = ty
    }

    fun skew(m: FloatArray, angleX: Float, angleY: Float) {
        val sx = sin(angleX)
        val cx = cos(angleX)
        val sy = sin(angleY)
        val cy = cos(angleY)
        val a = m[0]
        val c = m[3]
        val tx = m[1]
        val ty = m[4]
        val worldTx = m[2]
        val worldTy = m[5]
        // Left-multiplies by [[cos angleY, -sin angleX], [sin angleY, cos angleX]], so equal
        // angles give a plain rotation.
        setValues(m, a * cy - c * sx, a * sy + c * cx, tx * cy - ty * sx, tx * sy + ty * cx, worldTx * cy - worldTy * sx, worldTx * sy + worldTy * cx)
    }

    fun toMatrix4(mat3: FloatArray, mat4: FloatArray) {
        mat4[0] = mat3[0]
        mat4[1] = mat3[1]
        // Translation goes into column 3 of the row-major 4x4, at indices 3 and 7. Every one of
        // the sixteen entries is set, so mat4 needs no clearing first.
        mat4[3] = mat3[2]

        mat4[4] = mat3[3]
        mat4[5] = mat3[4]
        mat4[7] = mat3[5]

        mat4[12] = 0f
        mat4[13] = 0f
        mat4[15] = 1f

        mat4[2] = 0f
        mat4[6] = 0f
        mat4[10] = 1f

        mat4[8] = 0f
        mat4[9] = 0f
        mat4[11] = 0f

        mat4[14] = 0f
    }

    fun translate(m: FloatArray, dx: Float, dy: Float) {
        m[2] += dx
        m[5] += dy
    }

    fun transposeInto(dest:FloatArray, destOffset: Int, m:FloatArray, srcOffset: Int) {
        var i = 0
        while(i < 4) {
            val srcIndex = srcOffset + i * 4
            // dest[destOffset + i + 4j] takes m[srcOffset + 4i + j], so the 16 values are
            // transposed and can land inside a larger buffer.
            dest[i + destOffset] = m[srcIndex]
            dest[i + 4 + destOffset] = m[srcIndex + 1]
            dest[i + 8 + destOffset] = m[srcIndex + 2]
            dest[i + 12 + destOffset] = m[srcIndex + 3]
            i++
        }
    }
}
