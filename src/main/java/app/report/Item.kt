package app.report

/** An item a view lists (ViewCallbacks.onIndexed). */
interface Item
