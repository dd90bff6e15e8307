package app.state

/** The sign-in client, set at startup (AppServices). */
interface SignInClientAccess
