package rs.lib.mp.pixi

import rs.lib.mp.event.Event

/** An event of the GL surface (created, resized, lost), told to the stage's glEvents. */
class GlEvent(type: String) : Event(type)

/** A frame of the GL surface, told to the stage's glFrameEvents. */
class GlFrameEvent(type: String) : Event(type)
