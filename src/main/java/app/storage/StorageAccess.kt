package app.storage

/** Access to the storage that StorageGate opens. */
interface StorageAccess
