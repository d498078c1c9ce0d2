// Stand-in for the photofilters library's SubFilter (com.zomato.photofilters.imageprocessors): one
// step of a Filter, given as the colour matrix it applies to every pixel.
package com.zomato.photofilters.imageprocessors;

import android.graphics.ColorMatrix;

public interface SubFilter {
    ColorMatrix getColorMatrix();
}
