/*
 * Gives StickerView an ImageView capped at 100 dp square, into which a drawable resource is set
 * after construction.
 */
package com.talvinex.photos.android.app.fragments.upload.stickerClasses;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A picture sticker (emoji or sticker drawable) over the photo.
 */
public class StickerImageView extends StickerView {

    private ImageView imageView;

    public StickerImageView(Context context) {
        super(context);
    }

    @Override
    protected View getMainView() {
        // StickerView's constructor calls this before this class's constructor body runs. The
        // field has no initializer, so the view created here survives. At density 3 the size is
        // 300 px.
        if (imageView == null) {
            int size = (int) (100 * getResources().getDisplayMetrics().density);
            imageView = new ImageView(getContext());
            imageView.setMinimumWidth(size);
            imageView.setMinimumHeight(size);
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(size);
            imageView.setMaxHeight(size);
        }
        return imageView;
    }

    /**
     * Works only after construction, once getMainView has created imageView.
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }
}
