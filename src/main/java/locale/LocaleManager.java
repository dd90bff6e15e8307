package locale;

import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import rs.lib.mp.task.Task2;
import storage.LocaleStorage;

/**
 * The app's translations. Callers pass the English source text as the key; the string table of the current locale
 * (filled by putStrings from the app's raw JSON resources) gives the translation, and the English text itself is the
 * answer when there is none. The current locale starts as the device locale.
 */
public final class LocaleManager {
    public static final boolean isRtlSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    private static final List<String> RTL_LANGUAGES = Arrays.asList("ar", "fa", "he");

    public static LocaleStorage storage = new LocaleStorage();
    /** Locale id such as "en", "pt_br" or "chs". */
    public static String currentLocale;
    public static boolean isRtl;
    /** Loads the string table of currentLocale while the model loads; null when nothing is to be loaded. */
    public static Task2 loadTask;

    static {
        Locale device = Locale.getDefault();
        setLocale(buildLocaleId(device.getLanguage(), device.getCountry()));
    }

    private LocaleManager() {
    }

    public static String buildLocaleId(String language, String country) {
        String id = country == null || country.isEmpty() ? language : language + "_" + country;
        return id.toLowerCase(Locale.ROOT);
    }

    /**
     * The app's language code of a locale id or language ("pt-BR" and "pt_br" give "pt"). Android's old codes
     * become the app's ("iw" is "he", "in" is "id", "nb" is "no"), and Chinese is "cht" in Taiwan, Hong Kong and
     * Macau, else "chs".
     */
    public static String languageOf(String locale) {
        String id = locale.toLowerCase(Locale.ROOT).replace('-', '_');
        int i = id.indexOf('_');
        String language = i == -1 ? id : id.substring(0, i);
        String region = i == -1 ? "" : id.substring(i + 1);
        switch (language) {
            case "iw":
                return "he";
            case "in":
                return "id";
            case "nb":
            case "nn":
                return "no";
            case "zh":
                return region.equals("tw") || region.equals("hk") || region.equals("mo") ? "cht" : "chs";
            default:
                return language;
        }
    }

    public static String getLanguage(String locale) {
        return languageOf(locale);
    }

    public static String toLanguage(String locale) {
        return languageOf(locale);
    }

    public static String languageCode(String locale) {
        return languageOf(locale);
    }

    public static String normalizeLanguage(String language) {
        return languageOf(language);
    }

    public static String getLocale() {
        return currentLocale;
    }

    public static String getCurrentLocale() {
        return currentLocale;
    }

    /** Makes the locale current: lookups read its string table from now on. */
    public static void setLocale(String locale) {
        currentLocale = locale;
        isRtl = isRtlSupported && RTL_LANGUAGES.contains(languageOf(locale));
    }

    public static void selectLocale(String locale) {
        setLocale(locale);
    }

    /** Replaces the string table of the locale with the string members of the object. */
    public static void putStrings(String locale, JsonObject json) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value instanceof JsonPrimitive && !(value instanceof JsonNull)) {
                strings.put(entry.getKey(), ((JsonPrimitive) value).getContent());
            }
        }
        storage.put(locale, strings);
    }

    /** The translation in the current locale's table, else in its language's table, else null. */
    public static String getOrNull(String key) {
        Map<String, String> strings = storage.get(currentLocale);
        String value = strings == null ? null : strings.get(key);
        if (value == null) {
            strings = storage.get(languageOf(currentLocale));
            value = strings == null ? null : strings.get(key);
        }
        return value;
    }

    public static String get(String key) {
        String value = getOrNull(key);
        return value == null ? key : value;
    }

    public static String translate(String key) {
        return get(key);
    }

    public static String localize(String key) {
        return get(key);
    }

    public static String getString(String key) {
        return get(key);
    }

    /** Translates the pattern, then puts the arguments in place of {0}, {1}... */
    public static String format(String key, String... args) {
        String text = get(key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static String localizeFormat(String key, String... args) {
        return format(key, args);
    }

    public static String settingsTitle() {
        return get("Settings");
    }

    public static String getTrialOverHint(int days) {
        return format("Select another landscape to try it for {0} days.", String.valueOf(days));
    }

    public static String getUnlockedMessage(int days) {
        return format("The landscape is available for {0} days.", String.valueOf(days));
    }

    public static boolean isRussian() {
        return languageOf(currentLocale).equals("ru");
    }

    public static boolean isChina() {
        String language = languageOf(currentLocale);
        return language.equals("chs") || language.equals("cht");
    }
}
