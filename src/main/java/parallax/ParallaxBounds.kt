package parallax

import base.FloatPoint
import yo.lib.mp.gl.landscape.core.LandscapePart

/** How far the view may tilt its parent's art for parallax: from minBounds to maxBounds. */
class ParallaxBounds : LandscapePart() {
    var minBounds = FloatPoint(0f, 0f)
    var maxBounds = FloatPoint(0f, 0f)
}
