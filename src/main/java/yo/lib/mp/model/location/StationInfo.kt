package yo.lib.mp.model.location

/** A weather station: its id and name. */
class StationInfo(val id: String, val name: String)
