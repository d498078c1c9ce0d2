// Stand-in for Play services' Plus (com.google.android.gms.plus): the Google+ API the client names.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api<Void> API = new Api<>();
}
