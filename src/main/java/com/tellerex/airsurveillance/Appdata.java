package com.tellerex.airsurveillance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the default SharedPreferences. Writes use apply(), so disk writes are
 * asynchronous, but later reads in this process already see the new value.
 */
public class Appdata {

    private static final String PLAYER_NAME = "player_name";
    private static final String RADAR_TYPE = "radar_type";
    private static final String BEST_HIGH_SCORE_NORMAL = "best_high_score_normal";
    private static final String BEST_HIGH_SCORE_HARD = "best_high_score_hard";
    private static final String PLAYER_ID = "player_id";
    private static final String INTERSTITIAL_AD = "interstitial_ad";

    /**
     * Save the player name. Will be stored in user's preferences
     * @param context Bound context from where this function is called
     * @param name Player name
     */
    public static void savePlayerName(Context context, String name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PLAYER_NAME, name).apply();
    }

    /**
     * Retrieve the player name from user's preferences
     * @param context Bound context from where this function is called
     * @return String with player name. Null if not registered
     */
    public static String getPlayerName(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(PLAYER_NAME, null);
    }

    /**
     * Save the player ID. Will be stored in user's preferences
     * @param context Bound context from where this function is called
     * @param playerId Player id
     */
    public static void savePlayerId(Context context, String playerId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PLAYER_ID, playerId).apply();
    }

    /**
     * Retrieve the player ID from user's preferences
     * @param context Bound context from where this function is called
     * @return String containing player ID (UUID format in a String). If null it has not been registered.
     */
    public static String getPlayerId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(PLAYER_ID, null);
    }

    /**
     * Save the best high score. Will be stored in user's preferences
     * @param context Bound context from where this function is called
     * @param level GAME_LEVEL (normal or hard)
     * @param bestHighScore Player best score
     */
    public static void saveBestHighScore(Context context, String level, int bestHighScore) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Any level that is not NORMAL, including an unknown string, is stored under the hard key.
        // A null level throws a NullPointerException.
        String key = level.equals(ASConstants.GAME_LEVEL.NORMAL) ? BEST_HIGH_SCORE_NORMAL : BEST_HIGH_SCORE_HARD;
        editor.putInt(key, bestHighScore).apply();
    }

    /**
     * Retrieve the player best high score from user's preferences
     * @param context Bound context from where this function is called
     * @param level GAME_LEVEL (normal or hard)
     * @return The player best score so far, 0 if not set
     */
    public static int getBestHighScore(Context context, String level) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same key mapping as saveBestHighScore, so both methods must change together.
        String key = level.equals(ASConstants.GAME_LEVEL.NORMAL) ? BEST_HIGH_SCORE_NORMAL : BEST_HIGH_SCORE_HARD;
        return pref.getInt(key, 0);
    }

    /**
     * Save the radar type. Will be stored in user's preferences
     * @param context Bound context from where this function is called
     * @param type Radar type (see RADAR_TYPE in ASConstant)
     */
    public static void saveRadarType(Context context, int type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(RADAR_TYPE, type).apply();
    }

    /**
     * Retrieve the radar type from user's preferences
     * @param context Bound context from where this function is called
     * @return Radar type (see RADAR_TYPE in ASConstant). Default is RADAR_TYPE.MODERN
     */
    public static int getRadarType(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(RADAR_TYPE, ASConstants.RADAR_TYPE.MODERN);
    }

    /**
     * Resets the show counter to 0
     * @param context Bound context from where this function is called
     */
    public static void resetShowInterstitialAdCounter(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(INTERSTITIAL_AD, 0).apply();
    }

    /**
     * If true, an interstitial ad shall be shown. Increase the counter. Saved in user preferences
     * @param context Bound context from where this function is called
     * @return Returns true on first start and then every 5th
     */
    public static boolean showInterstitialAd(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing counter reads as 0, so the first call produces 1.
        int count = pref.getInt(INTERSTITIAL_AD, 0)+1;
        pref.edit().putInt(INTERSTITIAL_AD, count).apply();
        // Worked sequence: counts 1 to 5 return true, false, false, false and false. At 5 the
        // counter goes back to 0, so call 6 returns true again. True comes on calls 1, 6, 11 and
        // so on.
        if (count == 1) {
            return true;
        } else if (count >= 5) {
            // Runs after the count of 5 was applied, and the later write of 0 wins.
            resetShowInterstitialAdCounter(context);
        }
        return false;
    }

    /**
     * Returns the number of accumulated shows for an ad
     * @param context Bound context from where this function is called
     * @return Number of encountered shows since the counter was last reset, -1 if not set
     */
    public static int getInterstitialAdCounter(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of -1 tells a counter that was never written apart from one reset to 0.
        return pref.getInt(INTERSTITIAL_AD, -1);
    }

}
