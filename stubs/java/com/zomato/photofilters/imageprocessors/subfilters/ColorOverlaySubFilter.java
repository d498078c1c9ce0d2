// Stand-in for the photofilters library's ColorOverlaySubFilter: blends the colour (each channel
// 0..1) into every pixel, by depth (0..255).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {

    private final float depth, red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth / 255f;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public ColorMatrix getColorMatrix() {
        float keep = 1 - depth;
        return new ColorMatrix(new float[]{
                keep, 0, 0, 0, 255 * depth * red,
                0, keep, 0, 0, 255 * depth * green,
                0, 0, keep, 0, 255 * depth * blue,
                0, 0, 0, 1, 0});
    }
}
