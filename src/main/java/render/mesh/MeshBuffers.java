/*
 * Holds an OpenGL vertex buffer and an optional index buffer, reached through Gl.INSTANCE. Each
 * draw uploads data on first use and describes interleaved float attributes from attributeSizes.
 * draw and drawIndexed prefer the stored vertices and indices over their arguments. A stored array
 * is uploaded once, and later calls only bind its buffer, while an argument array is re-uploaded
 * on every call. Each draw enables attributes 0 to n-1, issues the call, then disables them and
 * unbinds. release deletes both buffers and zeroes their ids, so the next draw creates them again.
 */
package render.mesh;

import java.util.ArrayList;
import java.util.List;

public final class MeshBuffers {
    private int vertexBufferId;
    private int indexBufferId;
    private float[] vertices;
    private short[] indices;
    private final List<Integer> attributeSizes = new ArrayList<>();

    private final void uploadBuffers(float[] vertexData, short[] indexData) {
        // A one-element array receives the buffer name generated by genBuffers.
        int[] newId = {0};
        Gl gl = Gl.INSTANCE;
        gl.genBuffers(1, newId);
        this.vertexBufferId = newId[0];
        uploadVertices(vertexData);
        if (indexData != null) {
            gl.genBuffers(1, newId);
            this.indexBufferId = newId[0];
            uploadIndices(indexData);
        }
    }

    // Attribute sizes are counted in floats; stride and offsets are passed in bytes.
    private final void setupAttributes() {
        // For sizes [3, 2] the stride is 5 floats (20 bytes); attribute 0 starts at byte 0 and
        // attribute 1 at byte 12.
        int stride = 0;
        for (Number num : this.attributeSizes) {
            stride += num.intValue();
        }
        int offset = 0;
        int count = this.attributeSizes.size();
        for (int i = 0; i < count; i++) {
            Gl gl = Gl.INSTANCE;
            gl.enableVertexAttribArray(i);
            gl.vertexAttribPointer(i, this.attributeSizes.get(i).intValue(), gl.floatType(), false, stride * 4, offset * 4);
            offset += this.attributeSizes.get(i).intValue();
        }
    }

    // A mesh first drawn by draw() has no index buffer yet: it gets one here.
    private final void uploadIndices(short[] indexData) {
        Gl gl = Gl.INSTANCE;
        if (this.indexBufferId == 0) {
            int[] newId = {0};
            gl.genBuffers(1, newId);
            this.indexBufferId = newId[0];
        }
        gl.bindBuffer(gl.elementArrayBuffer(), this.indexBufferId);
        // Each short index takes 2 bytes, so 6 indices upload 12 bytes.
        gl.bufferShortData(gl.elementArrayBuffer(), indexData.length * 2, indexData, gl.staticDraw());
    }

    private final void uploadVertices(float[] vertexData) {
        Gl gl = Gl.INSTANCE;
        gl.bindBuffer(gl.arrayBuffer(), this.vertexBufferId);
        // Each float takes 4 bytes, so 30 floats upload 120 bytes.
        gl.bufferFloatData(gl.arrayBuffer(), vertexData.length * 4, vertexData, gl.staticDraw());
    }

    public final void release() {
        Gl gl = Gl.INSTANCE;
        // Both buffers are deleted even if one was never created; OpenGL ignores buffer name 0 on
        // delete.
        gl.deleteBuffers(1, new int[]{this.vertexBufferId});
        gl.deleteBuffers(1, new int[]{this.indexBufferId});
        this.vertexBufferId = 0;
        this.indexBufferId = 0;
    }

    public final void draw(float[] vertices, int vertexCount) {
        float[] vertexData = this.vertices;
        if (vertexData != null) {
            // A stored vertex array wins over the argument.
            vertices = vertexData;
        }
        if (vertices == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // A zero id means nothing has been uploaded yet; with no stored vertices the argument is
        // re-uploaded each call, and otherwise the existing buffer is only bound.
        if (this.vertexBufferId == 0) {
            uploadBuffers(vertices, null);
        } else if (vertexData == null) {
            uploadVertices(vertices);
        } else {
            Gl gl = Gl.INSTANCE;
            gl.bindBuffer(gl.arrayBuffer(), this.vertexBufferId);
        }
        setupAttributes();
        Gl gl = Gl.INSTANCE;
        gl.drawArrays(gl.triangles(), 0, vertexCount);
        int count = this.attributeSizes.size();
        // The attributes are disabled after drawing so they do not stay enabled for later draw
        // calls that use other layouts.
        for (int i = 0; i < count; i++) {
            Gl.INSTANCE.disableVertexAttribArray(i);
        }
        gl.bindBuffer(gl.arrayBuffer(), 0);
    }

    // Default-argument bridge: bit 8 of mask means count was omitted, so all indices are drawn.
    public static void drawIndexedDefault(MeshBuffers meshBuffers, float[] vertices, short[] indices, int mode, int count, int mask, Object unused) {
        int actualCount = (mask & 8) != 0 ? -1 : count;
        meshBuffers.drawIndexed(vertices, indices, mode, actualCount);
    }

    public final void drawIndexed(float[] vertices, short[] indices, int mode, int count) {
        float[] vertexData = this.vertices;
        // As in draw, stored vertices take precedence and the argument is only a fallback.
        if (vertexData == null) {
            vertexData = vertices;
        }
        if (vertexData == null) {
            throw new IllegalStateException("Required value was null.");
        }
        short[] indexData = this.indices;
        if (indexData != null) {
            indices = indexData;
        }
        if (indices == null) {
            throw new IllegalStateException("Required value was null.");
        }
        if (this.vertexBufferId == 0) {
            uploadBuffers(vertexData, indices);
        } else {
            if (this.vertices == null) {
                uploadVertices(vertexData);
            } else {
                Gl gl = Gl.INSTANCE;
                gl.bindBuffer(gl.arrayBuffer(), this.vertexBufferId);
            }
            // Indices are re-uploaded when none are stored or no index buffer exists yet, which is
            // the case after a plain draw created only the vertex buffer.
            if (this.indices == null || this.indexBufferId == 0) {
                uploadIndices(indices);
            } else {
                Gl gl = Gl.INSTANCE;
                gl.bindBuffer(gl.elementArrayBuffer(), this.indexBufferId);
            }
        }
        if (count < 0) {
            // A negative count means the whole index array, so 6 indices draw 6 elements.
            count = indices.length;
        }
        setupAttributes();
        Gl gl = Gl.INSTANCE;
        // Offset 0 reads from the start of the bound element array buffer.
        gl.drawElements(mode, count, gl.unsignedShortType(), 0);
        int size = this.attributeSizes.size();
        for (int i = 0; i < size; i++) {
            Gl.INSTANCE.disableVertexAttribArray(i);
        }
        gl.bindBuffer(gl.arrayBuffer(), 0);
        gl.bindBuffer(gl.elementArrayBuffer(), 0);
    }

    public final List<Integer> getAttributeSizes() {
        // Returns the live list; sizes added to it before a draw set the attribute layout for that
        // draw.
        return this.attributeSizes;
    }

    public final void setIndices(short[] indices) {
        // Once set, drawIndexed uses these instead of its argument; while an index buffer already
        // exists, it only binds that buffer and does not upload this array.
        this.indices = indices;
    }
}
