package com.talvinex.photos.android.app.others;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

public class GeneralUtils {

    private GeneralUtils() {
        // Class should not be instantiated
    }

    /**
     * Create a circular bitmap image from a normal bitmap image
     *
     * @param bitmap: Bitmap image to be converted.
     */
    public static Bitmap generateCircularBitmap(Bitmap bitmap) {
        // Centre and radius use integer division before the float cast, so odd sizes round down:
        // 201x100 gives centre (100, 50) and radius 50.
        final int dstWidth = bitmap.getWidth();
        final int dstHeight = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        Path path = new Path();
        path.addCircle(
                (float) (dstWidth / 2),
                (float) (dstHeight / 2),
                (float) Math.min((dstWidth / 2), (dstHeight / 2)),
                Path.Direction.CCW);

        Canvas canvas = new Canvas(output);

        // The bitmap starts fully transparent, so everything outside the circle stays transparent.
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);

        return output;
    }

}
