package hints

import app.main.MainScreenBase

/** The hints of the main window. */
class HintController(val win: MainScreenBase)
