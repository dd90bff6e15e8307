package app.report

import android.content.Context
import android.content.Intent
import window.WindowModel

/** The window a report tells of: its location, the lines it adds to the device info, and its services. */
interface ReportWindow {
    /**
     * Empty by default: a report gets extra lines only from windows that override this.
     */
    val extraDeviceInfo: String
        get() = ""

    fun getLocationModel(): WindowModel

    fun getServices(): WindowServices
}

/** What a window can ask of the platform. */
class WindowServices(private val context: Context) {
    fun getEmailSender(): EmailSender = EmailSender(context)
}

/** Hands an email to the user's mail app (ACTION_SEND), to send it from there. */
class EmailSender(private val context: Context) {
    fun send(to: String, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
