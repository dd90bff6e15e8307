/*
 * Replaces GLES20 with RecordingGl, a Robolectric shadow that keeps buffer ids, bindings, upload
 * sizes and the last attribute pointer and draw call in static fields. This lets MeshBuffers be
 * checked without a GL context. The test draws three vertices with two attributes of 2 and 3
 * floats, then draws the same vertices indexed by six shorts. It checks that the indices are
 * uploaded to a second buffer of their own and that the array buffer binding is 0 at the end.
 */
package render.mesh;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.opengl.GLES20;
import java.nio.Buffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeshBuffersTest.RecordingGl.class)
public class MeshBuffersTest {
    /** Records buffer ids and bindings, as a GL context would hold them. */
    @Implements(GLES20.class)
    public static class RecordingGl {
        /**
         * Ids start at 1, so a generated id is never 0; glDrawArrays records 0 to mean no element
         * buffer.
         */
        static int lastId;
        static final Map<Integer, Integer> bound = new HashMap<>();
        static final Map<Integer, Integer> uploaded = new HashMap<>(); // buffer id -> bytes
        static int[] lastPointer;
        static int[] lastDraw; // mode, count, element buffer bound

        @Implementation
        protected static void glGenBuffers(int n, int[] ids, int offset) {
            // Fills only the slot at offset, one id per call whatever n is.
            ids[offset] = ++lastId;
        }

        @Implementation
        protected static void glBindBuffer(int target, int id) {
            bound.put(target, id);
        }

        @Implementation
        protected static void glBufferData(int target, int size, Buffer data, int usage) {
            // The byte count is stored under the buffer bound to the target at upload time, so it
            // is counted against whichever buffer MeshBuffers bound last.
            uploaded.put(bound.get(target), size);
        }

        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
            lastPointer = new int[]{index, size, stride, offset};
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            lastDraw = new int[]{mode, count, 0};
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, int offset) {
            // Records the bound element buffer, so the test can tell which buffer held the
            // indices.
            lastDraw = new int[]{mode, count, bound.get(GL_ELEMENT_ARRAY_BUFFER)};
        }
    }

    @Test
    public void drawThenDrawIndexedUploadsIndicesToTheirOwnBuffer() {
        MeshBuffers mesh = new MeshBuffers();
        mesh.getAttributeSizes().addAll(Arrays.asList(2, 3));
        float[] vertices = new float[15];
        mesh.draw(vertices, 3);
        assertArrayEquals(new int[]{GLES20.GL_TRIANGLES, 3, 0}, RecordingGl.lastDraw);
        // The last pointer is attribute 1: 3 floats at byte offset 8, after the first attribute's
        // 2 floats, with a stride of 5 floats = 20 bytes.
        assertArrayEquals(new int[]{1, 3, 20, 8}, RecordingGl.lastPointer);
        int vertexBuffer = RecordingGl.lastId;
        // 3 vertices x 5 floats x 4 bytes = 60 bytes.
        assertEquals(60, (int) RecordingGl.uploaded.get(vertexBuffer));

        MeshBuffers.drawIndexedDefault(mesh, vertices, new short[]{0, 1, 2, 2, 1, 0}, GLES20.GL_TRIANGLES, 0, 8, null);
        int indexBuffer = RecordingGl.lastDraw[2];
        assertNotEquals(0, indexBuffer);
        assertNotEquals(vertexBuffer, indexBuffer);
        // 6 shorts x 2 bytes = 12 bytes.
        assertEquals(12, (int) RecordingGl.uploaded.get(indexBuffer));
        assertEquals(6, RecordingGl.lastDraw[1]);
        // The array buffer binding is reset to 0 after the indexed draw.
        assertEquals(0, (int) RecordingGl.bound.get(GL_ARRAY_BUFFER));
    }
}
