package com.ms.engage.ui;

/** Receives the user name and password entered in the login dialog. */
public interface OnSignIn {
    void signIn(String username, String password);
}
