// Stand-in for the ColorSeekBar library (com.rtugeek.android.colorseekbar): a bar of colours from
// black through the hues to white; touching it picks the colour under the finger and reports it.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.MAGENTA, Color.BLUE,
            Color.CYAN, Color.GREEN, Color.YELLOW, Color.WHITE};
    private static final int MAX_POSITION = 100;
    private static final int ALPHA_POSITION = 255;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;
    private int position;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    /**
     * The bar and thumb look are fixed; the library's XML attributes for colour seeds, bar height
     * and the alpha bar are ignored by this stub.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.GRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    // The colour at the bar position, blended between the two neighbouring stops.
    public int getColor() {
        float at = position * (COLORS.length - 1) / (float) MAX_POSITION;
        int i = Math.min((int) at, COLORS.length - 2);
        float f = at - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * f),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * f),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (24 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float fraction = (event.getX() - getPaddingLeft()) / Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
            position = Math.round(Math.max(0, Math.min(1, fraction)) * MAX_POSITION);
            invalidate();
            if (listener != null) {
                // The alpha position is always reported as 255, as this stub, unlike the library,
                // has no alpha bar to drag and gives opaque colours only.
                listener.onColorChangeListener(position, ALPHA_POSITION, getColor());
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        barPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, barPaint);
        float x = left + (right - left) * position / MAX_POSITION;
        canvas.drawLine(x, top, x, bottom, thumbPaint);
    }
}
