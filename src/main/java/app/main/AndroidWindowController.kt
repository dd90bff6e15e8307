package app.main

import window.WindowController

/** Runs the frames of the main window. */
class AndroidWindowController(win: MainScreenBase) : WindowController(win)
