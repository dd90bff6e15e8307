package app.tutorial;

import android.view.View;

import app.main.MainScreenBase;
import rs.lib.mp.thread.ThreadController;

/** The main window as its guides use it: its view, its thread, and the location and landscape it shows. */
public class GuideScreen {
    private final MainScreenBase win;

    public GuideScreen(MainScreenBase win) {
        this.win = win;
    }

    public View getView() {
        return win.getAndroidView();
    }

    public ThreadController getThreadController() {
        return win.getThreadController();
    }

    public ThreadController getThread() {
        return win.getThreadController();
    }

    /** Shows the landscape [url] names (landscape ids of the server are their urls). */
    public void openLandscape(String url, boolean restart) {
        win.selectLandscape(url, restart);
    }

    /** Shows the location [id] ("#home" for home); [persist]: it stays selected for the next start. */
    public void selectLocation(String id, boolean persist) {
        // The window's model selects the location at once; the location manager is told only when
        // the choice must persist.
        win.getModel().getLocation().select(id);
        if (persist) {
            yo.lib.mp.model.YoModel.INSTANCE.getLocationManager().selectLocation(id, true);
        }
    }
}
