// Stand-in for the SimpleRatingBar library (com.iarcuschin.simpleratingbar): a row of stars filled up
// to its rating; as the app uses one star for a 0/1 vote, a tap toggles the rating and is reported as
// a click.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float starSize;
    private int numberOfStars = 1;
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * Colours, border and the 24dp star size are fixed here; the library reads these and the star
     * count from XML attributes, which this stub ignores.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.rgb(255, 193, 7));
        border.setColor(Color.rgb(255, 160, 0));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        starSize = 24 * getResources().getDisplayMetrics().density;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(numberOfStars, rating));
        invalidate();
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = numberOfStars;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) starSize;
        setMeasuredDimension(resolveSize(size * numberOfStars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Tapping the star fills it, and tapping a filled star clears it.
            setRating(rating >= 1 ? 0 : 1);
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(starSize, Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) numberOfStars,
                getHeight() - getPaddingTop() - getPaddingBottom()));
        float cy = getPaddingTop() + size / 2;
        star.reset();
        for (int n = 0; n < numberOfStars; n++) {
            float cx = getPaddingLeft() + size * n + size / 2;
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI * i / 5 - Math.PI / 2;
                float r = (i % 2 == 0 ? size : size * 0.4f) / 2;
                float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
                if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), 0, getPaddingLeft() + size * rating, getHeight());
        canvas.drawPath(star, fill);
        canvas.restore();
        canvas.drawPath(star, border);
    }
}
