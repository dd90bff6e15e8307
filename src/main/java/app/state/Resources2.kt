package app.state

import yo.app.R

/** Resources the app reads by the device's kind. */
object Resources2 {
    /** True on screens of 600dp and wider. */
    val largeScreen = R.bool.large_screen
}
