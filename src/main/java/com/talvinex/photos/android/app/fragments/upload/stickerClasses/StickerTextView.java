/*
 * Gives StickerView a 28 sp TextView whose text and colour are set after construction.
 */
package com.talvinex.photos.android.app.fragments.upload.stickerClasses;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A text sticker over the photo.
 */
public class StickerTextView extends StickerView {

    private TextView textView;

    public StickerTextView(Context context) {
        super(context);
    }

    @Override
    protected View getMainView() {
        // Built lazily because the superclass constructor calls getMainView before this class's
        // constructor body runs. The field has no initializer, so the view created here is kept.
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
