package app.notification

/** The ongoing notification, set at startup (AppServices). */
interface OngoingNotificationController
