package yo.lib.mp.model.radar

/** The weather radar of the app. */
class YoRadar
