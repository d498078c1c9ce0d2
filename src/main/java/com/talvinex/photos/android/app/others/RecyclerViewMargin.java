/*
 * Gives grid items equal spacing: each item gets margin on its right and bottom, only first-row
 * items on top and only first-column items on the left, so neighbours share one gap.
 */
package com.talvinex.photos.android.app.others;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewMargin extends RecyclerView.ItemDecoration {

    private final int columns;

    private int margin;

    public RecyclerViewMargin(@IntRange(from = 0) int margin, @IntRange(from = 0) int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // With 3 columns, position 4 is column 1 of the second row, so it gets only right and
        // bottom margins.
        int column = position % columns;

        outRect.right = margin;
        outRect.bottom = margin;

        // add top margin only for the first row to avoid double space between items
        if (position < columns) {
            outRect.top = margin;
        }

        if (column == 0) {
            outRect.left = margin;
        }
    }
}
