// Stand-in for Play services' Scopes (com.google.android.gms.common): the scope names the app asks for.
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";
    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
