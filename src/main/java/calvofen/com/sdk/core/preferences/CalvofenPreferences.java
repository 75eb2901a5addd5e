package calvofen.com.sdk.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps between runs: the user's id and token, its login cookie, and the activity
 * that the application shows for an incoming call. init must come first.
 */
public final class CalvofenPreferences {
    private static final String ID = "id";
    private static final String TOKEN = "token";
    private static final String LOGIN_COOKIE = "login_cookie";
    private static final String DEFAULT_ACTIVITY = "default_activity";

    private static SharedPreferences preferences;

    private CalvofenPreferences() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("calvofen_sdk", Context.MODE_PRIVATE);
    }

    public static String id() {
        return preferences.getString(ID, null);
    }

    public static void setId(String id) {
        preferences.edit().putString(ID, id).apply();
    }

    public static String token() {
        return preferences.getString(TOKEN, null);
    }

    public static void setToken(String token) {
        preferences.edit().putString(TOKEN, token).apply();
    }

    public static String getLoginCookie() {
        return preferences.getString(LOGIN_COOKIE, null);
    }

    public static void saveLoginCookie(String cookie) {
        preferences.edit().putString(LOGIN_COOKIE, cookie).apply();
    }

    /** The class name of the application's incoming-call activity. */
    public static String getDefaultActivity() {
        return preferences.getString(DEFAULT_ACTIVITY, null);
    }

    public static void setDefaultActivity(String activityClassName) {
        preferences.edit().putString(DEFAULT_ACTIVITY, activityClassName).apply();
    }

    /** Forgets the user: its id, token and login cookie. */
    public static void onLogout() {
        preferences.edit().remove(ID).remove(TOKEN).remove(LOGIN_COOKIE).apply();
    }
}
