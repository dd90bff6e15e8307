package yo.wallpaper

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import locale.LocaleManager

/**
 * The wallpaper settings opened from the app: its button closes the screen with result 7, on
 * which the caller sets the app as the live wallpaper.
 */
class WallpaperSettingsActivityForApp : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = LocaleManager.localize("Wallpaper")
        val button = Button(this)
        button.text = LocaleManager.localize("Set As Wallpaper")
        button.setOnClickListener {
            // The caller checks for 7; leaving the screen any other way keeps the default canceled
            // result.
            setResult(7)
            finish()
        }
        setContentView(button)
    }
}
