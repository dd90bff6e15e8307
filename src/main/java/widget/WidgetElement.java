package widget;

import android.content.Context;
import android.widget.RemoteViews;

/** A part of an app widget: its layout and background, built into RemoteViews. */
public class WidgetElement {
    public int layoutId;
    public Context context;
    public int backgroundResId;
    /** 0..1 */
    public float backgroundAlpha = 1;
    public int backgroundColor;

    /** The element's layout as it stands; subclasses fill it in. */
    public RemoteViews createRemoteViews() {
        // context and layoutId must be set first. Each call gives a new RemoteViews, and the
        // background fields are not applied here.
        return new RemoteViews(context.getPackageName(), layoutId);
    }
}
