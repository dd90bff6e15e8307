package screen

import controller.ScreenController
import rs.lib.mp.pixi.MpStage

/** The main window's screens, on the GL [stage]. It has no screen open over the landscape, so back is left to the activity. */
class MainScreenController(val stage: MpStage?) : ScreenController()
