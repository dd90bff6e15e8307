package yo.lib.mp.model.options;

import java.util.UUID;

import config.Settings;

/** The app's general settings, kept in {@link Settings}. */
public final class GeneralSettings {
    /** How long after a check for new landscapes the next one is due. */
    public static final long NEW_LANDSCAPES_CHECK_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000L;

    /**
     * This class has only static members and is never instantiated.
     */
    private GeneralSettings() {
    }

    /** The root domain the app's servers are reached under, set by the regional config; null for the built-in one. */
    public static String getServerRootDomain() {
        // The cast throws ClassCastException if something other than a String is stored under this
        // key.
        return (String) Settings.instance.getValue("serverRootDomain");
    }

    public static void setServerRootDomain(String domain) {
        Settings.instance.setValue("serverRootDomain", domain);
    }

    /** The root domain the user chose; it wins over every other. */
    public static String getUserRootDomain() {
        return (String) Settings.instance.getValue("userRootDomain");
    }

    public static void setUserRootDomain(String domain) {
        Settings.instance.setValue("userRootDomain", domain);
    }

    /** This install's id for the servers, made on first use. */
    public static String getClientId() {
        // A random UUID is made on the first call and stored, so every later call returns the same
        // id.
        String id = (String) Settings.instance.getValue("clientId");
        if (id == null) {
            id = UUID.randomUUID().toString();
            Settings.instance.setValue("clientId", id);
        }
        return id;
    }

    /** The first-start location onboarding was offered. */
    public static boolean isLocationOnboardingSeen() {
        // A missing value, or anything other than Boolean.TRUE, reads as false.
        return Boolean.TRUE.equals(Settings.instance.getValue("locationOnboardingSeen"));
    }

    public static void setLocationOnboardingSeen(boolean value) {
        Settings.instance.setValue("locationOnboardingSeen", value);
    }

    /** How many sessions of the app's screens there were. */
    public static long getActivitySessionCount() {
        Object value = Settings.instance.getValue("activitySessionCount");
        // Reading through Number accepts a stored Integer as well as a Long. A missing value reads
        // as 0.
        return value == null ? 0 : ((Number) value).longValue();
    }

    public static void setActivitySessionCount(long count) {
        Settings.instance.setValue("activitySessionCount", count);
    }

    /** The landscapes the user made were moved out of the shared storage into the app's own. */
    public static boolean isLandscapeMovedToStorage() {
        return Boolean.TRUE.equals(Settings.instance.getValue("landscapeMovedToStorage"));
    }

    public static void setLandscapeMovedToStorage(boolean value) {
        Settings.instance.setValue("landscapeMovedToStorage", value);
    }

    /** A notification of new landscapes waits to be shown. */
    public static boolean isNewLandscapesNotificationPending() {
        return Boolean.TRUE.equals(Settings.instance.getValue("newLandscapesNotificationPending"));
    }

    public static void setNewLandscapesNotificationPending(boolean pending) {
        Settings.instance.setValue("newLandscapesNotificationPending", pending);
    }

    /** When the next check for new landscapes is due (GMT ms); 0 before the first is planned. */
    public static long getNewLandscapesCheckGmt() {
        Object value = Settings.instance.getValue("newLandscapesCheckGmt");
        // The stored value must be a Long for this cast. A missing value reads as 0.
        return value == null ? 0 : (Long) value;
    }

    public static void setNewLandscapesCheckGmt(long gmt) {
        Settings.instance.setValue("newLandscapesCheckGmt", gmt);
    }

    /** The country code of the last home location ("ru"); null while unknown. */
    public static String getLastHomeCountryCode() {
        return (String) Settings.instance.getValue("lastHomeCountryCode");
    }

    /** Who downloads the regional config: "all", "ru_locale" (a Russian locale) or "none". */
    public static String getRuConfigFetchPolicy() {
        Object value = Settings.instance.getValue("ruConfigFetchPolicy");
        // With nothing stored, only Russian locales download the regional config.
        return value == null ? "ru_locale" : (String) value;
    }

    public static long getRuConfigLastDownloadGmt() {
        Object value = Settings.instance.getValue("ruConfigLastDownloadGmt");
        // 0 means the config was never downloaded.
        return value == null ? 0 : (Long) value;
    }

    public static void setRuConfigLastDownloadGmt(long gmt) {
        Settings.instance.setValue("ruConfigLastDownloadGmt", gmt);
    }

    /** The address the regional config files are under, in place of the built-in one; null for that. */
    public static String getRuConfigUrl() {
        return (String) Settings.instance.getValue("ruConfigUrl");
    }
}
