/*
 * Reads and writes the app's flags and numbers under fixed keys, each setter saving with apply.
 * The rating and promo flags and the next rating time decide the start-up dialogs, languageMode
 * picks the direction, and the keyboard and font size use the keys the settings screen writes.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's state in its default SharedPreferences. Language ids follow languageMode: 0 is
 * Bengali (mode 0 translates Bengali to English), 1 is English.
 */
public final class PreferenceStore {
    /**
     * Every accessor goes through here, so all keys live in the same default preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isRatingHandled(Context context) {
        return prefs(context).getBoolean("ratingHandled", false);
    }

    public static void setRatingHandled(Context context, boolean handled) {
        prefs(context).edit().putBoolean("ratingHandled", handled).apply();
    }

    public static boolean isAppPromoHandled(Context context) {
        return prefs(context).getBoolean("appPromoHandled", false);
    }

    public static void setAppPromoHandled(Context context, boolean handled) {
        prefs(context).edit().putBoolean("appPromoHandled", handled).apply();
    }

    /** Unix time in seconds; 0 when nothing is stored. */
    public static long getNextRatingTime(Context context) {
        // The rating prompt stays away until this time; storing 0 makes it due again.
        return prefs(context).getLong("nextRatingTime", 0L);
    }

    public static void setNextRatingTime(Context context, long seconds) {
        prefs(context).edit().putLong("nextRatingTime", seconds).apply();
    }

    public static int getLanguageMode(Context context) {
        return prefs(context).getInt("languageMode", 0);
    }

    public static void toggleLanguage(Context context) {
        // Stores the opposite of the current mode: 0 becomes 1 and 1 becomes 0, while any other
        // stored value becomes 0.
        prefs(context).edit().putInt("languageMode", getTargetLanguage(getLanguageMode(context))).apply();
    }

    /** Set on the settings screen. */
    public static boolean shouldShowKeyboard(Context context) {
        return prefs(context).getBoolean("showKeyboard", true);
    }

    /** Set on the settings screen. */
    public static int getFontSize(Context context) {
        // Kept as a string because the settings list saves its value as text. "26" gives 26; text
        // that is not a number throws NumberFormatException.
        return Integer.parseInt(prefs(context).getString("fontSize", "18"));
    }

    public static int getTargetLanguage(int language) {
        // Only 0 maps to 1; every other id, 1 included, maps to 0.
        return language == 0 ? 1 : 0;
    }

    public static boolean isSpeechSupported(int language) {
        // True exactly for the two ids in use, 0 and 1.
        return language == 0 || language == 1;
    }
}
