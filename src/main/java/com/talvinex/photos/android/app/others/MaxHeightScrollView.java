package com.talvinex.photos.android.app.others;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.talvinex.photos.android.app.R;

//Scrollable ScrollView that can have a maximum height

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;
    private int minHeight;
    private int defaultHeight = 800;
    private boolean enableScrolling = true;

    public MaxHeightScrollView(Context context) {
        super(context);
        setMaxHeight(defaultHeight);
        setMinHeight(defaultHeight);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // Both heights read attribute index 0 of the MaxHeightScrollView styleable. defaultHeight
        // is used when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);

        try {
            setMaxHeight(a.getDimensionPixelSize(0, defaultHeight));
            setMinHeight(a.getDimensionPixelSize(0, defaultHeight));

        } finally {
            a.recycle();
        }

    }

    /**
     * defaultHeight is read only during construction, so calling this
     * afterwards does not change the heights already set.
     */
    public void setDefaultHeight(int height) {
        defaultHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, so the view is never taller than maxHeight. With
        // the Context-only constructor, init never runs and maxHeight starts at defaultHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    // Methods to temporarly enable / disable scrolling.
    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling disabled, && short-circuits, so super never sees the event and the event
        // is not consumed here.
        return isEnableScrolling() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnableScrolling() && super.onTouchEvent(ev);
    }
}
