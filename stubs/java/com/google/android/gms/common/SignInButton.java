// Stand-in for Play services' SignInButton (com.google.android.gms.common): a button labelled
// "Sign in"; the size picks its padding.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SignInButton extends AppCompatButton {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setSize(int buttonSize) {
        int padding = (int) ((buttonSize == SIZE_STANDARD ? 8 : 16) * getResources().getDisplayMetrics().density);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }
}
