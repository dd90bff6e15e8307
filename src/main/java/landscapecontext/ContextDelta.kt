package landscapecontext

/** What changed in a LandscapeContext: everything (e.g. the season), or only the light. */
class ContextDelta(val all: Boolean, val light: Boolean)
