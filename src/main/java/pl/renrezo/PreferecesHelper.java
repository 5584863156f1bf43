package pl.renrezo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session and sync state kept in one SharedPreferences file.
 */
public class PreferecesHelper {

    private static final String PREFS_NAME = "renrezo";

    private static final String API_KEY = "api_key";
    private static final String USER_ID = "user_id";
    private static final String LOGED_IN = "loged_in";
    private static final String LAST_UPDATE = "last_update";
    private static final String LAST_VERSION = "last_version";
    private static final String SETUP_SYNC = "setup_sync";
    private static final String NEAREST_SHOP = "nearest_shop";
    private static final String NEAREST_GYM = "nearest_gym";
    private static final String HIDE_AD = "hide_ad";

    private SharedPreferences preferences;

    public PreferecesHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until login stores a key; APIRequests then leaves the key header out.
     */
    public String getApiKey() {
        return preferences.getString(API_KEY, null);
    }

    public void setApiKey(String apiKey) {
        preferences.edit().putString(API_KEY, apiKey).apply();
    }

    public int getUserId() {
        return preferences.getInt(USER_ID, 0);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(USER_ID, userId).apply();
    }

    public boolean getLogedIn() {
        return preferences.getBoolean(LOGED_IN, false);
    }

    public void setLogedIn(boolean logedIn) {
        preferences.edit().putBoolean(LOGED_IN, logedIn).apply();
    }

    /**
     * Epoch seconds of the day of the last sync (Utils.currentTimeStamp()); 0 means never.
     */
    public long getLastUpdate() {
        return preferences.getLong(LAST_UPDATE, 0);
    }

    public void setLastUpdate(long lastUpdate) {
        preferences.edit().putLong(LAST_UPDATE, lastUpdate).apply();
    }

    /**
     * App version code seen by the last sync; 0 before the first one.
     */
    public int getLastVersion() {
        return preferences.getInt(LAST_VERSION, 0);
    }

    public void setLastVersion(int lastVersion) {
        preferences.edit().putInt(LAST_VERSION, lastVersion).apply();
    }

    /**
     * True once the first full sync has run.
     */
    public boolean isSetupSync() {
        return preferences.getBoolean(SETUP_SYNC, false);
    }

    public void setSetupSync(boolean setupSync) {
        preferences.edit().putBoolean(SETUP_SYNC, setupSync).apply();
    }

    /**
     * Search text for the map; null when the server has not sent one.
     */
    public String getNearestShop() {
        return preferences.getString(NEAREST_SHOP, null);
    }

    public void setNearestShop(String nearestShop) {
        preferences.edit().putString(NEAREST_SHOP, nearestShop).apply();
    }

    public String getNearestGym() {
        return preferences.getString(NEAREST_GYM, null);
    }

    public void setNearestGym(String nearestGym) {
        preferences.edit().putString(NEAREST_GYM, nearestGym).apply();
    }

    /**
     * Date on which the ad was closed, as year * 1000 + day of the year; 0 when it never was.
     */
    public int getHideAd() {
        return preferences.getInt(HIDE_AD, 0);
    }

    public void setHideAd(int day) {
        preferences.edit().putInt(HIDE_AD, day).apply();
    }

    /**
     * Removes every stored value (log out).
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
