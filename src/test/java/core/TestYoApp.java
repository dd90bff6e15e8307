package core;

import androidx.work.testing.WorkManagerTestInitHelper;

/**
 * The app under Robolectric (robolectric.properties): each test gets work-testing's WorkManager (synchronous, with a
 * test driver). The app's static state outlives a test, so each test starts in English, with no unit system chosen, on the system's clock,
 * with no weather cached, the home where a fresh install has it (on the default landscape), no landscape known and no earlier test's listener on the locations.
 */
public class TestYoApp extends YoApp {
    @Override
    public void onCreate() {
        // Set up before super.onCreate(), so anything the app schedules while starting goes to the
        // test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        locale.LocaleManager.setLocale("en");
        units.UnitSystem.set(null);
        time.TimeUtil.setTime(System.currentTimeMillis());
        yo.lib.mp.model.weather.WeatherManager.cache.purge(Long.MAX_VALUE);
        yo.lib.mp.model.location.LocationManager locations = yo.lib.mp.model.YoModel.INSTANCE.getLocationManager();
        locations.setFixedHomeId(null);
        locations.getGeoLocationInfo().setLocationId(null);
        locations.getGeoLocationInfo().setLocation(Double.NaN, Double.NaN);
        locations.onChange.clear();
        yo.lib.mp.model.landscape.LandscapeInfoCollection.getIds().clear();
        super.onCreate();
        // Runs after super.onCreate(), once the model exists, so the home ends up on the default
        // landscape.
        yo.lib.mp.model.YoModel.INSTANCE.getLandscapeManager().selectLandscapeForLocationId("#home", null);
    }
}
