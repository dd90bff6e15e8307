package gg

/** A row of the appdata table: a file under appdata/ and the GMT time after which it may be purged. */
data class AppdataEntity(val path: String, val expirationGmt: String)
