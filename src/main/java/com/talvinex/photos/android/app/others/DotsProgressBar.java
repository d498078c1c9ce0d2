/*
 * Draws four dots and moves the white, larger one along every 300 ms while running. A
 * self-reposting Runnable steps the index and redraws, start and stop add or remove it, and the
 * window attach and detach callbacks pause and resume it when the running flag is set.
 */
package com.talvinex.photos.android.app.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots shown while an image loads; between start() and stop() the highlighted dot moves
 * along the row.
 */
public class DotsProgressBar extends View {

    private static final int DOT_COUNT = 4;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = 0;
    private boolean running = false;

    /**
     * Each step reposts itself, so one start produces an endless chain until removeCallbacks.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Cycles 0, 1, 2, 3, 0, and so on.
            current = (current + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public DotsProgressBar(Context context) {
        super(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        // Removing first keeps repeated start calls from running parallel chains that would step
        // faster.
        removeCallbacks(step);
        postDelayed(step, STEP_MS);
    }

    public void stop() {
        running = false;
        removeCallbacks(step);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view reattached while still flagged as running resumes; stop clears the flag so it
        // stays still.
        if (running) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycled rows stop posting; a row that comes back while still running starts again.
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 12 dp, for example 96 by 24 px at density 2. resolveSize gives
        // way to an exact size or a smaller limit from the parent.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (12 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At a width of 96 and a height of 24, cell is 24 and the radius is min(8, 12) = 8. The
        // current dot has radius 8 and the others 5.6.
        float cell = (float) getWidth() / DOT_COUNT;
        float radius = Math.min(cell / 3, getHeight() / 2f);
        float cy = getHeight() / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(cell * i + cell / 2, cy, i == current ? radius : radius * 0.7f, paint);
        }
    }
}
