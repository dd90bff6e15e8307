package core;

import androidx.work.testing.WorkManagerTestInitHelper;

/** The app under Robolectric (robolectric.properties): each test gets work-testing's WorkManager (synchronous, with a test driver). */
public class TestYoApp extends YoApp {
    @Override
    public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        super.onCreate();
    }
}
