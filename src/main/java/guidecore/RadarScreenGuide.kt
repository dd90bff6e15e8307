package guidecore

import app.devtools.MainFragment
import app.guide.GuideController
import app.tutorial.Guide

/** Walks the user to the weather radar: opens it and ends. */
class RadarScreenGuide(controller: GuideController) : Guide(controller) {
    override fun launch() {
        (window.fragment as MainFragment).radarController.show()
        // Finishes at once: opening the radar is the whole guide.
        finish()
    }
}
