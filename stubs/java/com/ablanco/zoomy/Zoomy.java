// Stand-in for the Zoomy library (com.ablanco.zoomy): register() puts a touch listener on the target
// that reports taps, double taps and long presses, and scales the view during a pinch, springing
// back when the fingers lift.
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Zoomy {

    public static class Builder {
        private final Activity activity;
        private View target;
        private TapListener tapListener;
        private DoubleTapListener doubleTapListener;
        private LongPressListener longPressListener;
        private ZoomListener zoomListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder tapListener(TapListener listener) {
            this.tapListener = listener;
            return this;
        }

        public Builder doubleTapListener(DoubleTapListener listener) {
            this.doubleTapListener = listener;
            return this;
        }

        public Builder longPressListener(LongPressListener listener) {
            this.longPressListener = listener;
            return this;
        }

        public Builder zoomListener(ZoomListener listener) {
            this.zoomListener = listener;
            return this;
        }

        public void register() {
            final View view = target;
            final GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (tapListener != null) tapListener.onTap(view);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (doubleTapListener != null) doubleTapListener.onDoubleTap(view);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (longPressListener != null) longPressListener.onLongPress(view);
                }
            });
            final ScaleGestureDetector pinch = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    if (zoomListener != null) zoomListener.onViewStartedZooming(view);
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // This stub scales the target view itself in place, clamped between 1 and 5
                    // times; the Zoomy library instead zooms a copy of the view drawn over the
                    // activity's window and leaves the target unscaled.
                    float scale = Math.max(1f, Math.min(view.getScaleX() * detector.getScaleFactor(), 5f));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    view.animate().scaleX(1f).scaleY(1f);
                    if (zoomListener != null) zoomListener.onViewEndedZooming(view);
                }
            });
            view.setOnTouchListener((v, event) -> {
                pinch.onTouchEvent(event);
                if (!pinch.isInProgress()) {
                    gestures.onTouchEvent(event);
                }
                return true;
            });
        }
    }
}
