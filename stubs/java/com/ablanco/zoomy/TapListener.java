// Stand-in for the Zoomy library's TapListener (com.ablanco.zoomy): told of a tap on the target.
package com.ablanco.zoomy;

import android.view.View;

public interface TapListener {
    void onTap(View v);
}
