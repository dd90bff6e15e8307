package yo.lib.mp.model.options;

import java.util.UUID;

import config.Settings;

/** The app's general settings, kept in {@link Settings}. */
public final class GeneralSettings {
    private GeneralSettings() {
    }

    /** The root domain the app's servers are reached under, set by the regional config; null for the built-in one. */
    public static String getServerRootDomain() {
        return (String) Settings.instance.getValue("serverRootDomain");
    }

    public static void setServerRootDomain(String domain) {
        Settings.instance.setValue("serverRootDomain", domain);
    }

    /** The root domain the user chose; it wins over every other. */
    public static String getUserRootDomain() {
        return (String) Settings.instance.getValue("userRootDomain");
    }

    /** This install's id for the servers, made on first use. */
    public static String getClientId() {
        String id = (String) Settings.instance.getValue("clientId");
        if (id == null) {
            id = UUID.randomUUID().toString();
            Settings.instance.setValue("clientId", id);
        }
        return id;
    }
}
