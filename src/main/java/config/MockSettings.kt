package config

/** Whether the comments use the mock (JSON post) requests in place of the API; off in this build. */
object MockSettings {
    var enabled = false
}
