package core;

import androidx.work.testing.WorkManagerTestInitHelper;

/**
 * The app under Robolectric (robolectric.properties): each test gets work-testing's WorkManager (synchronous, with a
 * test driver) and starts in English, as the app's static state outlives a test.
 */
public class TestYoApp extends YoApp {
    @Override
    public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        locale.LocaleManager.setLocale("en");
        super.onCreate();
    }
}
