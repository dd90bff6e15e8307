package yo.lib.mp.model.location;

import rs.lib.mp.task.FunctionTask;
import rs.lib.mp.task.Task2;
import yo.lib.mp.model.weather.WeatherRequest;

/** The app's locations: makes their weather requests. */
public class LocationManager {
    private final Task2 loadTask = new FunctionTask(() -> kotlin.Unit.INSTANCE);

    public Task2 getLoadTask() {
        return loadTask;
    }

    public void start() {
    }

    public WeatherRequest createWeatherRequest(String locationId, String requestId) {
        return new WeatherRequest(locationId, requestId);
    }
}
