package tools

import app.main.MainScreenBase

/** The tools of the main window. */
class ToolController(val win: MainScreenBase)
