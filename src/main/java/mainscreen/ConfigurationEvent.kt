package mainscreen

import android.content.res.Configuration

/** The activity's configuration changed (orientation, screen size...). */
class ConfigurationEvent(val config: Configuration)
