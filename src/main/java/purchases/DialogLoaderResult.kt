package purchases

/** What the user chose in a purchase dialog: [code] (see the constants), and the store's answer of a purchase ([payload]). */
class DialogLoaderResult(val code: Int, val payload: Any? = null) {
    companion object {
        /**
         * The codes are distinct values that are only compared. Their numbers imply no order.
         */
        const val CODE_CANCELLED = 2
        const val CODE_PURCHASE_FAILED = 5
        const val CODE_SKIPPED = 6
        const val CODE_PURCHASED = 1
    }
}
