package core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

import app.services.Host;

/**
 * The app's Application: holds the application context for code that has none at hand.
 */
public class YoApp extends Application {
    private static YoApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext works for everything started below.
        instance = this;
        // The app's manifest has no WorkManager initializer (library manifests are not merged).
        WorkManager.initialize(this, new androidx.work.Configuration.Builder().build());
        Host.create(this);
        // Firebase reads its options from the app's resources; without them it stays off.
        FirebaseApp.initializeApp(this);
    }

    /** A change of the device language reloads the app's strings. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Host.getInstance().localeLoader.onConfigurationChanged(newConfig);
    }

    public static Context getContext() {
        // Null before onCreate has run, for example while a ContentProvider's onCreate runs.
        return instance;
    }

    public static Context get() {
        return instance;
    }

    public static MainThread getMainThread() {
        return MainThread.get();
    }

    /**
     * Wall-clock milliseconds, which jump when the device clock is changed.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
