package app.guide

/** The guide controller of the Android window: the guide controller itself, under the name its guides use. */
typealias AndroidGuideController = GuideController

/** The guide of the alarm clock's exact alarms. */
typealias AlarmGuide = ExactAlarmGuide

/** The offer of a landscape updated: the new landscape offer, its feature id changed. */
typealias LandscapeUpdateGuide = NewLandscapeOfferGuide

/** The new landscapes' guide, as the debug menu's test hooks start it. */
typealias NewLandscapesGuideScript = NewLandscapesGuide
