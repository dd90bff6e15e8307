package landscapecontext;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.MpStage;
import yo.lib.mp.model.location.Location;

/**
 * What a landscape's look depends on: the season, the daylight (1 by day, 0 at night) and the
 * location shown. Each change is told to onChange as a ContextDelta (a light set again is no
 * change). uiManager is the stage that shows the landscape.
 */
public class LandscapeContext {
    public final EventDispatcher<ContextDelta> onChange = new EventDispatcher<>();
    private final SeasonState seasonState = new SeasonState();
    /**
     * Starts at full daylight.
     */
    private float light = 1f;
    private Location location;
    private MpStage uiManager;

    public SeasonState getSeasonState() {
        return seasonState;
    }

    public void setSeasonId(String seasonId) {
        seasonState.seasonId = seasonId;
        // A season change counts as a change of all.
        onChange.dispatch(new ContextDelta(true, false));
    }

    /** Back to summer and full daylight, told as a change of all. */
    public void reset() {
        // Dispatches even when it is already summer at full light.
        seasonState.seasonId = "summer";
        light = 1f;
        onChange.dispatch(new ContextDelta(true, true));
    }

    public float getLight() {
        return light;
    }

    public void setLight(float light) {
        // Exact float compare: setting the same light dispatches nothing.
        if (this.light == light) {
            return;
        }
        this.light = light;
        onChange.dispatch(new ContextDelta(false, true));
    }

    /** Street lights are on while it is darker than half daylight. */
    public boolean getStreetLight() {
        return light < 0.5f;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        // Dispatched even when the same location is set again.
        onChange.dispatch(new ContextDelta(false, false, new MomentDelta(location)));
    }

    public MpStage getUiManager() {
        return uiManager;
    }

    public void setUiManager(MpStage uiManager) {
        this.uiManager = uiManager;
    }

    public static class SeasonState {
        /** Null until the context is told a season. */
        private String seasonId;

        public String getSeasonId() {
            return seasonId;
        }
    }
}
