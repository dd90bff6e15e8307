/*
 * Reads the flat array as the triangle (0,10), (20,10), (0,30), whose bounds run 20 by 20 from
 * (0,10). (4,14) lies inside it, and (15,25) lies beyond the edge x+y=30.
 */
package app.geometry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PointBoundsTest {
    @Test
    fun boundsSpanThePointsAndContainsFollowsThePolygon() {
        val triangle = PointBounds(doubleArrayOf(0.0, 10.0, 20.0, 10.0, 0.0, 30.0))
        val bounds = triangle.getBounds()!!
        assertEquals(listOf(0f, 10f, 20f, 20f), listOf(bounds.x, bounds.y, bounds.width, bounds.height))
        assertTrue(triangle.contains(4.0, 14.0))
        assertFalse(triangle.contains(15.0, 25.0))
    }
}
