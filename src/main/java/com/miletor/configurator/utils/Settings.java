/*
 * Stores login and app state in one SharedPreferences file named Configurator. The preferences
 * handle and the cached User are static, so every Settings instance shares them; the first
 * constructor call opens the file and later calls reuse it. loginUser writes the user fields and
 * fills the cache, getUser rebuilds the user from storage when the cache is empty, and logoutUser
 * clears both.
 */
package com.miletor.configurator.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miletor.configurator.entity.User;

import java.util.Date;

public class Settings {

    public Context context;
    public static SharedPreferences prefs;
    public static Settings settings;
    private static User user;
    private static final String PREFERENCES = "PREFERENCES";
    private static final String NEW_PREFERENCES = "NEW_PREFERENCES";
    private static final String EMAIL = "EMAIL";
    private static final String LOGIN = "LOGIN";
    private static final String FIRSTNAME = "FIRSTNAME";
    private static final String LASTNAME = "LASTNAME";
    public static final String REBOOT_UID = "REBOOT_UID";
    public static final String GPSFIX_UID = "GPSFIX_UID";

    private static final String COOKIES = "COOKIES";
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String ROLE = "ROLE";

    public Settings(Context context) {
        this.context = context;
        if (prefs == null) {
            prefs = context.getSharedPreferences("Configurator", Context.MODE_PRIVATE);
        }
    }

    public String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public String getCookies() {
        return prefs.getString(COOKIES, null);
    }

    public String getGpsfixUid() {
        return prefs.getString(GPSFIX_UID, "");
    }

    public String getNewPreferences() {
        return prefs.getString(NEW_PREFERENCES, "");
    }

    public String getPreferences() {
        return prefs.getString(PREFERENCES, "");
    }

    public String getRebootUid() {
        return prefs.getString(REBOOT_UID, "");
    }

    public String getUIDCurrentTime(String uid) {
        return prefs.getString(uid, "");
    }

    public User getUser() {
        if (user != null) {
            return user;
        }

        // EMAIL decides whether a user exists: without it, getUser returns null even if the name
        // keys are still stored.
        String email = prefs.getString(EMAIL, null);
        if (email == null) {
            return null;
        }
        user = new User();
        user.setEmail(email);
        user.setLogin(prefs.getString(LOGIN, null));
        user.setFirstName(prefs.getString(FIRSTNAME, null));
        user.setLastName(prefs.getString(LASTNAME, null));
        user.setRoleCode(prefs.getString(ROLE, null));

        return user;
    }

    public void loginUser(User user, String cookies) {
        Settings.user = user;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EMAIL, user.getEmail());
        editor.putString(LOGIN, user.getLogin());
        editor.putString(FIRSTNAME, user.getFirstName());
        editor.putString(LASTNAME, user.getLastName());
        editor.putString(ROLE, user.getRoleCode());
        editor.putString(COOKIES, cookies);
        // This writes back the token already stored, so logging in leaves the access token as it
        // was; setAccessToken is the way to change it.
        editor.putString(ACCESS_TOKEN, getAccessToken());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get sees the new values.
        editor.apply();
    }

    public void logoutUser() {
        user = null;
        SharedPreferences.Editor editor = prefs.edit();
        // FIRSTNAME and LASTNAME stay stored, but with EMAIL removed getUser returns null until
        // the next login.
        editor.remove(LOGIN);
        editor.remove(EMAIL);
        editor.remove(ROLE);
        editor.remove(COOKIES);
        editor.remove(ACCESS_TOKEN);
        editor.apply();
    }

    public void setAccessToken(String accessToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.apply();
    }

    public void setGpsfixUid(String uid) {
        prefs.edit().putString(GPSFIX_UID, uid).apply();
    }

    public void setNewPreferences(String preferences) {
        prefs.edit().putString(NEW_PREFERENCES, preferences).apply();
    }

    public void setPreferences(String preferences) {
        prefs.edit().putString(PREFERENCES, preferences).apply();
    }

    public void setRebootUid(String uid) {
        prefs.edit().putString(REBOOT_UID, uid).apply();
    }

    public void setUIDCurrentTime(String uid, Date date) {
        // The uid itself is the key and the value is Date.toString text. getUIDCurrentTime returns
        // that text, or an empty string for a uid never set.
        prefs.edit().putString(uid, date.toString()).apply();
    }
}
