package landscapecontext

import yo.lib.mp.model.location.Location

/**
 * What changed in a LandscapeContext: everything (e.g. the season), only the light, or the moment
 * shown (momentDelta, e.g. another location).
 */
class ContextDelta @JvmOverloads constructor(val all: Boolean, val light: Boolean, val momentDelta: MomentDelta? = null)

/** What changed in the moment a landscape shows: the location, when it is another one. */
class MomentDelta(val location: Location?)
