// Stand-in for the Zoomy library's ZoomListener (com.ablanco.zoomy): told when a pinch zoom on the
// target starts and ends.
package com.ablanco.zoomy;

import android.view.View;

public interface ZoomListener {
    void onViewStartedZooming(View view);

    void onViewEndedZooming(View view);
}
