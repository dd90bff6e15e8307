package locationformat

import yo.lib.mp.model.location.StationInfo

object LocationFormatter {
    fun formatName(stationInfo: StationInfo): String = stationInfo.name
}
