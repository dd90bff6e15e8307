package landscapecontext;

import rs.lib.mp.event.EventDispatcher;

/**
 * What a landscape's look depends on: the season and the daylight (1 by day, 0 at night). Each
 * change is told to onChange as a ContextDelta.
 */
public class LandscapeContext {
    public final EventDispatcher<ContextDelta> onChange = new EventDispatcher<>();
    private final SeasonState seasonState = new SeasonState();
    private float light = 1f;

    public SeasonState getSeasonState() {
        return seasonState;
    }

    public void setSeasonId(String seasonId) {
        seasonState.seasonId = seasonId;
        onChange.dispatch(new ContextDelta(true, false));
    }

    public float getLight() {
        return light;
    }

    public void setLight(float light) {
        this.light = light;
        onChange.dispatch(new ContextDelta(false, true));
    }

    public static class SeasonState {
        private String seasonId = "summer";

        public String getSeasonId() {
            return seasonId;
        }
    }
}
