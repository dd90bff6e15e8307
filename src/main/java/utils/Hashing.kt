package utils

object Hashing {
    /** 32-bit FNV-1a over the strings, each ended by a zero, so ["ab", "c"] and ["a", "bc"] differ. */
    fun hashStrings(strings: Array<String>): UInt {
        // FNV offset basis; multiplying by the FNV prime wraps modulo 2^32 in UInt.
        var hash = 2166136261u
        for (s in strings) {
            for (c in s + "\u0000") hash = (hash xor c.code.toUInt()) * 16777619u
        }
        return hash
    }
}
