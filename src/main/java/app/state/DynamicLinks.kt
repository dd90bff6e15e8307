package app.state

/** The handler of dynamic links, set at startup (AppServices). */
interface DynamicLinks
