package core

/** App-wide settings of the scene. */
object AppSettings {
    /** How many times slower than real time the scene's clock runs (1: real time). */
    var timeScale = 1f
}
