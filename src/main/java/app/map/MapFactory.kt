package app.map

/** Makes the map views, set at startup (AppServices). */
interface MapFactory
