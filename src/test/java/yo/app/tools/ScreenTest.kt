/*
 * Runs Screen through JUnitCore with screenshot.dir pointed at a temporary folder, then checks the
 * saved MainActivity PNG.
 */
package yo.app.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** The start command's run: the main activity's screen saved as a PNG, showing the weather over the sky. */
class ScreenTest {
    @Test
    fun theStartCommandSavesThePngOfTheMainScreen() {
        val dir = Files.createTempDirectory("screens").toFile()
        System.setProperty("screenshot.dir", dir.path)
        val result = try {
            JUnitCore().run(Screen::class.java)
        } finally {
            // The property is cleared in finally so that later runs use the default folder again.
            System.clearProperty("screenshot.dir")
        }
        assertTrue(result.wasSuccessful())
        val png = ImageIO.read(File(dir, "MainActivity.png"))
        // The bottom-left pixel must be exactly 0xFF6FA8DC. More than 100 pixels in the top
        // quarter must be opaque white, which getRGB returns as -1.
        assertEquals(0xFF6FA8DC.toInt(), png.getRGB(0, png.height - 1))
        val white = (0 until png.width).sumOf { x -> (0 until png.height / 4).count { y -> png.getRGB(x, y) == -1 } }
        assertTrue(white > 100)
    }
}
