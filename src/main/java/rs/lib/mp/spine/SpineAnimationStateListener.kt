package rs.lib.mp.spine

/** Hears the track events of a native spine animation state (SpineAnimationState.setListener). */
interface SpineAnimationStateListener
