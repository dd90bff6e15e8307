package yo.lib.mp.model

/** The store the app is distributed through. */
enum class Store {
    PLAY_STORE, SBER, AMAZON, HUAWEI, RUSTORE
}

/** The store's name as reports tell it ("play_store"). */
fun storeName(store: Store): String = store.name.lowercase()
