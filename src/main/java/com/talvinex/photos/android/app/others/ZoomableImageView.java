/*
 * Shows a bitmap that can be pinch-zoomed and dragged, with one Matrix holding both its scale and
 * translation. onMeasure fits the bitmap inside the view, centers it and sets zoom back to 1,
 * storing the spare margins, content size and scroll limits that the gestures then use. The touch
 * listener passes each event to a ScaleGestureDetector, whose ScaleListener scales the matrix
 * within minZoom and maxZoom, and then pans the matrix on moves. Both paths clamp the translation
 * between the negated scroll limit and 0. setImageBitmap supplies the bitmap size that onMeasure
 * scales by.
 */
package com.talvinex.photos.android.app.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {
    /**
     * View size from the last measure pass, read straight from the measure specs.
     */
    float viewWidth, viewHeight;
    /**
     * Half the unused width and height after fitting, i.e. the margin on each side of the centered
     * image at zoom 1.
     */
    float spareWidth, spareHeight;
    /**
     * Scaled content size recorded by the last pan move; pinching alone does not update it.
     */
    public float cWidth, cHeight;
    /**
     * Size of the fitted image at zoom 1, which currentZoom multiplies to get the on-screen size.
     */
    float contentWidth, contentHeight;
    Matrix matrix;
    /**
     * Scratch array for Matrix.getValues; indices 2 and 5 hold the x and y translation.
     */
    float[] matrixValues;
    // 0 = none, 1 = drag, 2 = zoom
    int touchMode = 0;
    PointF lastTouch;
    PointF startTouch;
    float bitmapWidth, bitmapHeight;

    float minZoom;
    float maxZoom;
    /**
     * Zoom relative to the fitted size, kept within minZoom and maxZoom by onScale.
     */
    float currentZoom;
    /**
     * How far the translation may go below 0, equal to scaled content size minus view size: 800 px
     * content at zoom 2 in a 1000 px view gives 600.
     */
    float maxScrollX;
    float maxScrollY;

    ScaleGestureDetector scaleDetector;

    Context context;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        lastTouch = new PointF();
        startTouch = new PointF();
        matrix = new Matrix();
        minZoom = 1f;
        maxZoom = 10f;
        currentZoom = 1f;
        // Fed by the touch listener below; calls ScaleListener while a pinch is in progress.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setAdjustViewBounds(true);
        // MATRIX scale type makes the view draw with the matrix set here instead of fitting the
        // image itself.
        setScaleType(ImageView.ScaleType.MATRIX);

        setMinimumHeight(150);
        // Pixel limits; the maximum height only takes effect because adjustViewBounds is enabled
        // above.
        setMaxHeight(350);

        setOnTouchListener((v, event) -> {
            // Fed first so that onScaleBegin can switch touchMode to zoom before the move below is
            // handled.
            scaleDetector.onTouchEvent(event);
            matrix.getValues(matrixValues);
            float x = matrixValues[2];
            float y = matrixValues[5];
            PointF curr = new PointF(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(event.getX(), event.getY());
                    startTouch.set(lastTouch);
                    touchMode = 1;
                    break;

                // A second finger starts zoom mode; moves then also pan by the change in the first
                // pointer's position.
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastTouch.set(event.getX(), event.getY());
                    startTouch.set(lastTouch);
                    touchMode = 2;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Single-finger drags pan only once zoomed past minZoom, so at zoom 1 the
                    // image stays put.
                    if (touchMode == 2 || (touchMode == 1 && currentZoom > minZoom)) {
                        float deltaX = curr.x - lastTouch.x;
                        float deltaY = curr.y - lastTouch.y;
                        float scaleWidth = Math.round(contentWidth * currentZoom);
                        float scaleHeight = Math.round(contentHeight * currentZoom);
                        // keep the image inside the view bounds while panning
                        if (scaleWidth < viewWidth) {
                            deltaX = 0;
                            if (y + deltaY > 0) {
                                deltaY = -y;
                            } else if (y + deltaY < -this.maxScrollY) {
                                deltaY = -(y + this.maxScrollY);
                            }
                        } else if (scaleHeight < viewHeight) {
                            deltaY = 0;
                            if (x + deltaX > 0) {
                                deltaX = -x;
                            } else if (x + deltaX < -this.maxScrollX) {
                                deltaX = -(x + this.maxScrollX);
                            }
                        } else {
                            if (x + deltaX > 0) {
                                deltaX = -x;
                            } else if (x + deltaX < -this.maxScrollX) {
                                deltaX = -(x + this.maxScrollX);
                            }
                            if (y + deltaY > 0) {
                                deltaY = -y;
                            } else if (y + deltaY < -this.maxScrollY) {
                                deltaY = -(y + this.maxScrollY);
                            }
                        }
                        matrix.postTranslate(deltaX, deltaY);
                        lastTouch.set(curr.x, curr.y);
                        cWidth = scaleWidth;
                        cHeight = scaleHeight;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    // Measured from the ACTION_DOWN point, so a drag that ends near where it
                    // started also counts as a click.
                    int xDiff = (int) Math.abs(curr.x - startTouch.x);
                    int yDiff = (int) Math.abs(curr.y - startTouch.y);
                    // treat a touch that barely moved as a click
                    if (xDiff < 3 && yDiff < 3) {
                        // Called here because the listener returns true, consuming the event
                        // before normal click handling.
                        performClick();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    break;
            }

            // Applied after every event, even ones that left the matrix unchanged.
            ZoomableImageView.this.setImageMatrix(matrix);
            ZoomableImageView.this.invalidate();
            return true;
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure pass rebuilds the matrix and sets currentZoom to 1, so a re-layout
        // discards any zoom and pan.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Fit-inside scale: a 500x500 bitmap in a 1000x800 view gives min(2, 1.6) = 1.6, an
        // 800x800 image with spareWidth 100 and spareHeight 0.
        float scale = Math.min(this.viewWidth / this.bitmapWidth, this.viewHeight / this.bitmapHeight);
        this.matrix.setScale(scale, scale);
        setImageMatrix(this.matrix);
        this.currentZoom = 1f;
        this.spareHeight = this.viewHeight - (scale * this.bitmapHeight);
        this.spareWidth = this.viewWidth - (scale * this.bitmapWidth);
        this.spareHeight /= 2f;
        this.spareWidth /= 2f;
        this.matrix.postTranslate(this.spareWidth, this.spareHeight);
        this.contentWidth = this.viewWidth - (this.spareWidth * 2);
        this.contentHeight = this.viewHeight - (this.spareHeight * 2);
        // Same formula as in onScale, equal to content size times currentZoom minus view size.
        this.maxScrollX = (this.viewWidth * this.currentZoom) - this.viewWidth - (this.spareWidth * 2 * this.currentZoom);
        this.maxScrollY = (this.viewHeight * this.currentZoom) - this.viewHeight - (this.spareHeight * 2 * this.currentZoom);
        this.setImageMatrix(this.matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, leaving the previous image and its stored sizes in place.
        if (bm != null) {
            super.setImageBitmap(bm);
            this.bitmapWidth = bm.getWidth();
            this.bitmapHeight = bm.getHeight();
        }
    }

    public void setMaxZoom(float max) {
        this.maxZoom = max;
    }

    /**
     * Handles pinch gestures by scaling the shared matrix and pulling its translation back within
     * the scroll limits.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {
            float scaleFactor = scaleDetector.getScaleFactor();
            float origScale = currentZoom;
            // A clamped zoom also rewrites scaleFactor so the matrix lands exactly on the limit:
            // zoom 8 times 1.5 would be 12, so it becomes 10 with factor 10/8 = 1.25.
            currentZoom *= scaleFactor;
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / origScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / origScale;
            }
            maxScrollX = (viewWidth * currentZoom) - viewWidth - (spareWidth * 2 * currentZoom);
            maxScrollY = (viewHeight * currentZoom) - viewHeight - (spareHeight * 2 * currentZoom);

            // While the zoomed content still fits in either dimension, scaling is centered on the
            // view; otherwise it follows the pinch focus.
            if ((contentWidth * currentZoom <= viewWidth) || (contentHeight * currentZoom <= viewHeight)) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
                // Only shrinking can push the image past its scroll limits, so translation is
                // corrected only then: if the width fits, only y is clamped, otherwise only x.
                if (scaleFactor < 1) {
                    ZoomableImageView.this.matrix.getValues(ZoomableImageView.this.matrixValues);
                    float x = ZoomableImageView.this.matrixValues[2];
                    float y = ZoomableImageView.this.matrixValues[5];
                    if (scaleFactor < 1) {
                        if (Math.round(ZoomableImageView.this.contentWidth * ZoomableImageView.this.currentZoom) < ZoomableImageView.this.viewWidth) {
                            if (y < -ZoomableImageView.this.maxScrollY) {
                                ZoomableImageView.this.matrix.postTranslate(0, -(y + ZoomableImageView.this.maxScrollY));
                            } else if (y > 0) {
                                ZoomableImageView.this.matrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -ZoomableImageView.this.maxScrollX) {
                                ZoomableImageView.this.matrix.postTranslate(-(x + ZoomableImageView.this.maxScrollX), 0);
                            } else if (x > 0) {
                                ZoomableImageView.this.matrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }

            } else {
                matrix.postScale(scaleFactor, scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
                ZoomableImageView.this.matrix.getValues(matrixValues);
                float x = ZoomableImageView.this.matrixValues[2];
                float y = ZoomableImageView.this.matrixValues[5];
                // After zooming out around the focus, both axes are pulled back between the
                // negated scroll limit and 0.
                if (scaleFactor < 1) {
                    if (x < -ZoomableImageView.this.maxScrollX) {
                        ZoomableImageView.this.matrix.postTranslate(-(x + ZoomableImageView.this.maxScrollX), 0);
                    } else if (x > 0) {
                        ZoomableImageView.this.matrix.postTranslate(-x, 0);
                    }
                    if (y < -ZoomableImageView.this.maxScrollY) {
                        ZoomableImageView.this.matrix.postTranslate(0, -(y + ZoomableImageView.this.maxScrollY));
                    } else if (y > 0) {
                        ZoomableImageView.this.matrix.postTranslate(0, -y);
                    }
                }
            }
            return true;
        }
    }
}
