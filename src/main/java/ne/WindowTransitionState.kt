package ne

/** A screen to open, by id. */
class WindowTransitionState(val id: Int)
