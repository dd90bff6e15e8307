package rs.lib.mp.pixi

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class MatricesTest {
    // slots: a, c, tx, b, d, ty
    @Test
    fun rotateThenScaleMapsAPoint() {
        val m = Matrices.createMatrix3()
        // The later rotation turns this translation (2, 0) into (0, 2).
        Matrices.translate(m, 2f, 0f)
        Matrices.rotateByCosSin(m, 0f, 1f) // 90 degrees: (x, y) -> (-y, x)
        assertArrayEquals(floatArrayOf(0f, -1f, 0f, 1f, 0f, 2f), m.copyOf(6), 1e-6f)
        // The scale applies to the translation too: ty 2 * 5 = 10.
        Matrices.scale(m, 3f, 5f) // then x * 3, y * 5
        assertArrayEquals(floatArrayOf(0f, -3f, 0f, 5f, 0f, 10f), m.copyOf(6), 1e-6f)
    }
}
