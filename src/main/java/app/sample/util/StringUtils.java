/*
 * Small helpers: saveInt writes one int to the settings preferences with apply, and appendAll
 * appends the parts in order and returns the builder's whole text.
 */
package app.sample.util;

import app.html.AppPrefs;

public final class StringUtils {

    public static void saveInt(String key, int value) {
        AppPrefs.getPreferences().edit().putInt(key, value).apply();
    }

    public static String appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
