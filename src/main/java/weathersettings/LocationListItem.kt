package weathersettings

/** A row of the location weather list. */
class LocationListItem(val id: Int, val value: Any?, val title: String?)
