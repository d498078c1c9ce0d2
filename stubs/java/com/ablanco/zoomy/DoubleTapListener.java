// Stand-in for the Zoomy library's DoubleTapListener (com.ablanco.zoomy): told of a double tap on the target.
package com.ablanco.zoomy;

import android.view.View;

public interface DoubleTapListener {
    void onDoubleTap(View v);
}
