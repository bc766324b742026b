package net.selvovex.screenpranks.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default SharedPreferences through the context that the Application hands in.
 */
public class SharedPrefUtils {

    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getStringFromPref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
