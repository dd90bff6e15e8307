/*
 * Returns GL enum values through functions and forwards each call to GLES20 unchanged, with array
 * offsets of 0.
 */
package render.mesh

import android.opengl.GLES20
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * The GL calls MeshBuffers makes, on the current GLES 2.0 context.
 */
object Gl {
    fun arrayBuffer() = GLES20.GL_ARRAY_BUFFER
    fun elementArrayBuffer() = GLES20.GL_ELEMENT_ARRAY_BUFFER
    fun staticDraw() = GLES20.GL_STATIC_DRAW
    fun floatType() = GLES20.GL_FLOAT
    fun unsignedShortType() = GLES20.GL_UNSIGNED_SHORT
    fun triangles() = GLES20.GL_TRIANGLES

    /**
     * ids needs at least n entries.
     */
    fun genBuffers(n: Int, ids: IntArray) = GLES20.glGenBuffers(n, ids, 0)
    fun deleteBuffers(n: Int, ids: IntArray) = GLES20.glDeleteBuffers(n, ids, 0)
    fun bindBuffer(target: Int, id: Int) = GLES20.glBindBuffer(target, id)

    /**
     * size counts bytes: 6 floats take 24, as 6 shorts take 12 in the call below.
     */
    fun bufferFloatData(target: Int, size: Int, data: FloatArray, usage: Int) =
        GLES20.glBufferData(target, size, FloatBuffer.wrap(data), usage)

    fun bufferShortData(target: Int, size: Int, data: ShortArray, usage: Int) =
        GLES20.glBufferData(target, size, ShortBuffer.wrap(data), usage)

    fun enableVertexAttribArray(index: Int) = GLES20.glEnableVertexAttribArray(index)
    fun disableVertexAttribArray(index: Int) = GLES20.glDisableVertexAttribArray(index)

    /**
     * offset counts bytes into the bound array buffer: with 5 floats a vertex, stride is 20, and
     * an attribute after 3 floats sits at 12.
     */
    fun vertexAttribPointer(index: Int, size: Int, type: Int, normalized: Boolean, stride: Int, offset: Int) =
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset)

    fun drawArrays(mode: Int, first: Int, count: Int) = GLES20.glDrawArrays(mode, first, count)
    /**
     * offset counts bytes into the bound element buffer: with unsigned shorts, starting at index 3
     * gives 6.
     */
    fun drawElements(mode: Int, count: Int, type: Int, offset: Int) = GLES20.glDrawElements(mode, count, type, offset)
}
