package yo.lib.mp.model.options

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    private fun load() {
        YoModel.loadTask = YoModel.LoadTask()
        YoModel.loadTask.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, YoModel.loadTask.error)
    }

    @Test
    fun anOptionSetIsReadBackAfterARestart() {
        YoModel.options = Options()
        load()
        // the first launch was handled: the install version is kept
        val installVersion = GeneralOptions.getInstallVersion()
        GeneralOptions.toShowWaterInPhotoLandscapesAuto = false
        YoModel.options.apply()

        // restart: fresh options in memory, then the model loads again
        GeneralOptions.toShowWaterInPhotoLandscapesAuto = true
        YoModel.options = Options()
        load()
        assertFalse(GeneralOptions.toShowWaterInPhotoLandscapesAuto)
        assertEquals(installVersion, GeneralOptions.getInstallVersion())
    }
}
