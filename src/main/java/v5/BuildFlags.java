/*
 * Compile-time switches read across the app, two flags that can be set at run time, and the
 * installed version name.
 */
package v5;

import android.content.Context;
import android.content.pm.PackageManager;

import core.YoApp;

/**
 * What this build is. It is a release build: debug, capture and internal tools are off, and the
 * app's background work is enqueued.
 */
public final class BuildFlags {
    /**
     * Each debug alias below copies this value, so they all change together.
     */
    public static final boolean debug = false;
    public static final boolean isDebug = debug;
    public static final boolean DEBUG = debug;
    public static final boolean debugEnabled = debug;
    public static final boolean isDevelopment = debug;
    public static final boolean isTesting = false;
    public static final boolean isBeta = false;
    public static final boolean isBetaServer = false;
    public static final boolean isInternal = false;
    public static final boolean serverItems = false;
    public static final boolean captureTools = false;
    public static final boolean storeShots = false;
    public static final boolean videoCapture = false;
    public static final boolean throwOnErrors = false;
    public static final boolean isNoAdsBuild = false;
    /** Background work (WorkManager) is enqueued. */
    public static final boolean enabled = true;
    public static final boolean isEnabled = enabled;

    /**
     * Not final, so they can be changed at run time; both start off.
     */
    public static boolean dcEnabled = false;
    public static boolean paramsLogged = false;

    /**
     * Asks the package manager for the app's own package info and returns its versionName.
     */
    public static String getVersionName() {
        Context context = YoApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so callers need not handle the checked lookup error.
            throw new IllegalStateException(e);
        }
    }
}
