/*
 * Wraps one child view, supplied by the subclass through getMainView, in a padded frame that draws
 * a dashed border and a corner handle over it. A touch that starts on the handle scales the frame
 * uniformly around its centre; any other touch drags it by raw screen deltas. The
 * controlItemsHidden flag is shared by drawing and touch handling: hiding the control items stops
 * the border and handle from being drawn and also turns off handle scaling, which leaves only
 * dragging.
 */
package com.talvinex.photos.android.app.fragments.upload.stickerClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A sticker placed over the photo being edited. Dragging it moves it; dragging the round handle at
 * its lower right corner scales it. The dashed border and the handle are its control items, hidden
 * before the photo is captured. A disabled sticker ignores touches.
 */
public abstract class StickerView extends FrameLayout {

    /**
     * Radius of the handle in pixels (12 dp). It is also the padding on each side, so the border
     * and handle have room around the child.
     */
    private final int handleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean controlItemsHidden = false;
    private boolean scaling;
    /**
     * Touch state set at ACTION_DOWN: the last raw pointer position used for drag deltas, and the
     * pointer's distance from the centre and the scale when a scaling gesture starts.
     */
    private float lastRawX, lastRawY, startDistance, startScale;

    public StickerView(Context context) {
        super(context);
        handleRadius = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(handleRadius, handleRadius, handleRadius, handleRadius);
        setWillNotDraw(false);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        // Dashes 12 px long with 8 px gaps.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        handlePaint.setColor(Color.WHITE);
        // This calls the subclass's getMainView before the subclass's constructor body has run.
        // Implementations must therefore create their view lazily and cannot rely on their own
        // constructor state.
        addView(getMainView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The view the sticker shows; called once, from the constructor.
     */
    protected abstract View getMainView();

    /**
     * This flag also decides whether a new touch can start scaling.
     */
    public void setControlItemsHidden(boolean hidden) {
        controlItemsHidden = hidden;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the border and handle sit on top of the sticker content.
        super.dispatchDraw(canvas);
        if (!controlItemsHidden) {
            // The border is inset by half the radius on each side. The handle's centre sits one
            // radius in from the lower right corner: at density 3 it is 36 px in, so the circle
            // reaches exactly to the right and bottom edges.
            float half = handleRadius / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
            canvas.drawCircle(getWidth() - handleRadius, getHeight() - handleRadius, handleRadius, handlePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled sticker returns false, so the touch goes to the views below it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The handle is hit-tested in the view's own, unscaled coordinates.
                scaling = !controlItemsHidden && event.getX() > getWidth() - 2 * handleRadius
                        && event.getY() > getHeight() - 2 * handleRadius;
                // Distance from the sticker's centre at touch-down. Later moves scale by their
                // ratio to this distance.
                startDistance = distanceFromCentre(lastRawX, lastRawY);
                startScale = getScaleX();
                // Stops ancestors such as a scrolling container from taking over the gesture while
                // the sticker is dragged or scaled.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    // The new scale is the start scale times how much farther the finger now is
                    // from the centre. Starting 100 px out at scale 1 and moving to 200 px gives
                    // 2. The divisor is at least 1, so a touch-down at the very centre cannot
                    // divide by zero.
                    float scale = startScale * distanceFromCentre(event.getRawX(), event.getRawY()) / Math.max(1f, startDistance);
                    // Clamped to between 0.3 and 4. For example, stretching 2.5 times from scale 2
                    // gives 4, not 5.
                    scale = Math.max(0.3f, Math.min(4f, scale));
                    setScaleX(scale);
                    setScaleY(scale);
                } else {
                    // Drag moves the view by the raw screen delta since the last event, which the
                    // view's own scale and movement do not affect.
                    setX(getX() + event.getRawX() - lastRawX);
                    setY(getY() + event.getRawY() - lastRawY);
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            // Up, cancel and other actions are consumed with no change; the state resets at the
            // next ACTION_DOWN.
            default:
                return true;
        }
    }

    /**
     * The screen centre is the parent's screen position, plus this view's position in the parent,
     * plus half its size. getWidth is unscaled and the default pivot is the centre, so scaling
     * leaves this centre in place.
     */
    private float distanceFromCentre(float rawX, float rawY) {
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        float centreX = location[0] + getX() + getWidth() / 2f;
        float centreY = location[1] + getY() + getHeight() / 2f;
        return (float) Math.hypot(rawX - centreX, rawY - centreY);
    }
}
