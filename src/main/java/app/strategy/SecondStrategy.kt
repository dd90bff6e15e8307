package app.strategy

/** The second strategy of StorageGate. */
interface SecondStrategy
