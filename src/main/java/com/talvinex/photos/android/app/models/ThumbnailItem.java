/*
 * Pairs a bitmap with a filter from the photofilters library and a display name for that filter.
 */
package com.talvinex.photos.android.app.models;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {

    public Bitmap image;
    public Filter filter;
    public String filterName;


    /**
     * Starts with a fresh Filter, so filter is non-null while image and filterName are null.
     */
    public ThumbnailItem() {
        this.image = null;
        this.filter = new Filter();
        this.filterName = null;
    }
}
