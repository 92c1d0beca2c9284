/*
 * Callback contract for a user login, with that user's info, and for a logout.
 */
package com.elvetor.boxundriver.manager.user;

public interface OnUserChangeListener {

    void onUserLogin(UserInfo userInfo);

    void onUserLogout();
}
