package yo.lib.mp.model

/** The store the app is distributed through. */
enum class Store {
    PLAY_STORE, SBER, AMAZON, HUAWEI, RUSTORE
}
