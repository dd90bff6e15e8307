package app.strategy

/** The first strategy of StorageGate. */
interface FirstStrategy
