/*
 * Writes a station as its name followed by its id in brackets.
 */
package le

import yo.lib.mp.model.location.StationInfo

object StationInfoFormatter {
    fun format(stationInfo: StationInfo): CharSequence = "${stationInfo.name} (${stationInfo.id})"
}
