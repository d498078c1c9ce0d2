package com.talvinex.photos.android.app.others;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the editor's brightness, contrast and saturation sliders. A value of 0
 * (contrast 1) leaves the image unchanged.
 */
public class ColorFilterGenerator {

    private ColorFilterGenerator() {
    }

    /**
     * Adds value (-100 to 100) to each of red, green and blue.
     */
    public static ColorFilter adjustBrightness(int value) {
        float offset = clamp(value);
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Scales each channel's distance from mid-grey by value: 0 is flat grey, 1 unchanged, 2 double.
     */
    public static ColorFilter adjustContrast(float value) {
        float translate = 128f * (1f - value);
        ColorMatrix cm = new ColorMatrix(new float[]{
                value, 0, 0, 0, translate,
                0, value, 0, 0, translate,
                0, 0, value, 0, translate,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * value -100 turns the image grey, 0 leaves it, 100 triples the saturation.
     */
    public static ColorFilter adjustSaturation(int value) {
        float x = clamp(value) / 100f;
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(x > 0 ? 1 + 2 * x : 1 + x);
        return new ColorMatrixColorFilter(cm);
    }

    private static float clamp(int value) {
        return Math.max(-100, Math.min(100, value));
    }
}
