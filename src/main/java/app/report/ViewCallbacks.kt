/*
 * Holds one reassignable lambda per view event or query, for owners to replace; until replaced,
 * each default does nothing, returns a fixed false or true, or throws NotImplementedError.
 */
package app.report

import rs.lib.mp.RsError

class ViewCallbacks {
    var onReady = { }

    var onPause = { }

    var onRequest: (String?, Map<String, String>?, Runnable?) -> Unit = { _, _, _ ->
    }

    var onResume = { }

    var onStop = { }

    var onDestroy = { }

    var onCreate = { }

    var onRefresh = { }

    var onSave = { }

    var onError: (RsError) -> Unit = {
    }

    var canClose: () -> Boolean = {
        false
    }

    /**
     * This default and the other throwing ones fail when invoked, so they must be assigned before
     * anything calls them, unlike the silent ones.
     */
    var onMessage: (onReady: Runnable?) -> Unit = {
        throw NotImplementedError()
    }

    var onClick: () -> Unit = {
        throw NotImplementedError()
    }

    var onText: (text: String) -> Unit = {
        throw NotImplementedError()
    }

    var onShow: () -> Unit = {
    }

    var onHide: () -> Unit = {
    }

    var onEnter: () -> Unit = {
        throw NotImplementedError()
    }

    var onExit: () -> Unit = {
        throw NotImplementedError()
    }

    var onOpen: () -> Unit = {
    }

    var onFinish: () -> Unit = {
    }

    var onTap: () -> Unit = {
    }

    var onIndexed: (index: Int, item: Item) -> Unit = { index, item ->
    }

    var onPair: (a: String, b: String) -> Unit = { a, b ->
        throw NotImplementedError()
    }

    var isVisible: () -> Boolean = {
        false
    }

    /**
     * By default every triple matches, so no filtering happens until this is replaced.
     */
    var matches: (a: String, b: String, c: String) -> Boolean = { a, b, c ->
        true
    }
}
