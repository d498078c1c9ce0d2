// Stand-in for the Zoomy library's LongPressListener (com.ablanco.zoomy): told of a long press on the target.
package com.ablanco.zoomy;

import android.view.View;

public interface LongPressListener {
    void onLongPress(View v);
}
