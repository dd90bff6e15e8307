/*
 * Renders an activity to a PNG in one test; native graphics mode lets the decor view draw real
 * pixels into a Bitmap. The stub server starts before the activity is built. It stops in finally,
 * after try-with-resources has closed the activity controller, so it is stopped on every path.
 */
package yo.app.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import yo.lib.mp.model.options.GeneralSettings;

/**
 * Started by {@link Launch}: runs the activity named by -Dlaunch.activity and writes its screen to
 * screenshot.dir. The app's servers are the stub server, started here; the activity is given
 * launch.settleMs (default 8000) of main-thread work and answers before its screen is taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screen {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity", "yo.activity.MainActivity");
        // Class.forName throws if no class has that name. The cast itself checks nothing at run
        // time, because generics are erased.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        StubServer server = StubServer.start(0);
        GeneralSettings.setServerRootDomain(server.getRootDomain());
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup()) {
            // The main looper runs in 10 ms rounds for the whole settle time, whether or not the
            // screen is ready, with no earlier exit.
            long end = System.currentTimeMillis() + Long.getLong("launch.settleMs", 8000);
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            View root = controller.get().getWindow().getDecorView();
            // A view that has not been laid out reports a width or height of 0. In that case 480
            // by 800 is used, because createBitmap rejects a zero size.
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file is named after the activity's simple class name, for example
            // MainActivity.png, which ScreenTest reads.
            File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), type.getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot written: " + out.getAbsolutePath() + " (" + w + "x" + h + ")");
        } finally {
            server.stop();
        }
    }
}
