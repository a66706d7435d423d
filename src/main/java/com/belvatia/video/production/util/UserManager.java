/*
 * Keeps the current user as one Gson JSON string under key user in the private preferences file
 * user. The login and VIP checks parse it again on each call, so they reflect the last save or
 * logout.
 */
package com.belvatia.video.production.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvatia.video.production.App;
import com.belvatia.video.production.loginAndVip.model.User;
import com.google.gson.Gson;

/** The logged-in user, kept as JSON in SharedPreferences. */
public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Looked up through App on each call, so App's onCreate must have run first.
     */
    private SharedPreferences sp() {
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public User getCurUser() {
        String json = sp().getString("user", null);
        // When nothing is stored, the user is null, and isLogin and isVip both give false.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public boolean isLogin() {
        return getCurUser() != null;
    }

    public boolean isVip() {
        User user = getCurUser();
        return user != null && user.getIsVip() == 1;
    }

    public void saveUser(User user) {
        sp().edit().putString("user", new Gson().toJson(user)).apply();
    }

    public void logout() {
        sp().edit().remove("user").apply();
    }
}
