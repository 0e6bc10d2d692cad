package com.app.appbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.UserModel;
import com.google.gson.Gson;

/**
 * The logged-in user, kept as JSON in the app's shared preferences.
 */
public class UserPrefs {

    private static final String KEY_USER = "logged_in_user";
    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /** The stored user, or null when nobody is logged in. */
    public UserModel getLoggedInUser() {
        String json = prefs.getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, UserModel.class);
    }

    public void updateLoggedInUser(UserModel userModel) {
        prefs.edit().putString(KEY_USER, new Gson().toJson(userModel)).apply();
    }
}
