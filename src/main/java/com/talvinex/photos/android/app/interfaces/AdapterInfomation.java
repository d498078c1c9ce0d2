/*
 * Lets a screen expose its RecyclerView adapter together with the full list of Photo items behind
 * it.
 */
package com.talvinex.photos.android.app.interfaces;

import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.modelData.Photo;

import java.util.ArrayList;

public interface AdapterInfomation {
    RecyclerView.Adapter getAdapter();

    ArrayList<Photo> getAllData();
}
