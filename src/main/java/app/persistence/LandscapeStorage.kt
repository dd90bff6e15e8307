package app.persistence

/** Where landscapes are stored, set at startup (AppServices). */
interface LandscapeStorage
