package yo.host.ui.options

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options

/** Loads the model afresh (this test's app and preferences) and starts the screen as the launcher does. */
fun <T : Activity> startScreen(type: Class<T>): T {
    // Fresh options and load task, so nothing loaded by an earlier test is reused; the idle lets
    // the load finish before the screen is returned.
    YoModel.options = Options()
    YoModel.loadTask = YoModel.LoadTask()
    val activity = Robolectric.buildActivity(type).setup().get()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
