package app.geometry

/**
 * Even-odd rule over the polygon given as interleaved x, y pairs: a ray from the point crosses its
 * edges an odd number of times when the point is inside.
 */
fun pointInPolygon(x: Double, y: Double, points: DoubleArray): Boolean {
    val n = points.size / 2
    var inside = false
    // j starts at the last vertex, so the closing edge from the last vertex back to the first is
    // tested too.
    var j = n - 1
    for (i in 0 until n) {
        val xi = points[i * 2]
        val yi = points[i * 2 + 1]
        val xj = points[j * 2]
        val yj = points[j * 2 + 1]
        // The first test passes only when yi != yj, so the division never divides by zero. x is
        // compared with where the edge crosses the line at y.
        if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
        j = i
    }
    return inside
}
