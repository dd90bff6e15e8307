/*
 * Sets ImageView properties inside RemoteViews by naming the ImageView method that each setInt
 * call runs when the views are applied.
 */
package remoteviews;

import android.widget.RemoteViews;

/** Styles an ImageView inside RemoteViews. */
public final class ViewStyler {
    private ViewStyler() {
    }

    /** alpha: 0..255 */
    public static void setAlpha(RemoteViews views, int viewId, int alpha) {
        views.setInt(viewId, "setImageAlpha", alpha);
    }

    public static void setColorFilter(RemoteViews views, int viewId, int color) {
        views.setInt(viewId, "setColorFilter", color);
    }
}
