// Stand-in for the Facebook SDK's LoginManager (a sign-in service): no one is signed in through it,
// so logging out does nothing.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
