/*
 * Builds the RemoteViews tree for a clock widget. It inflates the layout chosen in the constructor
 * and, unless told to skip it, sets the background image with alpha and tint. It then nests the
 * views of an optional clock child and an optional forecast child in their containers. Setters
 * only take effect on the next createRemoteViews call.
 */
package app.clock.widget;

import android.widget.RemoteViews;

import remoteviews.ViewStyler;
import widget.WidgetElement;
import yo.app.R;

public final class ClockWidget extends WidgetElement {
	private WidgetElement clockView;
	private WidgetElement forecastView;
	private boolean skipBackground;

	public ClockWidget() {
		this.layoutId = R.layout.clock_small_extended_widget_layout;
	}

	@Override
	public RemoteViews createRemoteViews() {
		RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), this.layoutId);
		// Both containers are emptied so that only the children added below appear in them.
		remoteViews.removeAllViews(R.id.clock_container);
		remoteViews.removeAllViews(R.id.forecast_container);
		if (!this.skipBackground) {
			remoteViews.setInt(R.id.widget_background, "setBackgroundColor", 0);
			remoteViews.setImageViewResource(R.id.widget_background, this.backgroundResId);
			// Alpha is kept as a fraction and scaled to 0..255
			ViewStyler.setAlpha(remoteViews, R.id.widget_background, (int) (255 * this.backgroundAlpha));
			// ORing with -16777216 (0xFF000000) makes the tint fully opaque, so transparency comes
			// only from setAlpha; 0x336699 becomes 0xFF336699.
			ViewStyler.setColorFilter(remoteViews, R.id.widget_background, this.backgroundColor | -16777216);
		}
		if (this.clockView != null) {
			// Each child builds its own RemoteViews, and a null child leaves its container empty.
			remoteViews.addView(R.id.clock_container, this.clockView.createRemoteViews());
		}
		if (this.forecastView != null) {
			remoteViews.addView(R.id.forecast_container, this.forecastView.createRemoteViews());
		}
		return remoteViews;
	}

	public final void setClockView(WidgetElement view) {
		clockView = view;
	}

	public final void setForecastView(WidgetElement view) {
		forecastView = view;
	}

	public final void setSkipBackground(boolean skip) {
		skipBackground = skip;
	}
}
