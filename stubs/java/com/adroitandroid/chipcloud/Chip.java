// Stand-in for the ChipCloud library's Chip (com.adroitandroid.chipcloud): a rounded label that a tap
// selects or deselects, reporting its index to the cloud's ChipListener.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class Chip extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();
    private int selectedColor, selectedFontColor, deselectedColor, deselectedFontColor;
    private boolean chipSelected;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(16 * density);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
    }

    void configure(int index, int selectedColor, int selectedFontColor, int deselectedColor,
                   int deselectedFontColor, ChipListener listener) {
        this.selectedColor = selectedColor;
        this.selectedFontColor = selectedFontColor;
        this.deselectedColor = deselectedColor;
        this.deselectedFontColor = deselectedFontColor;
        deselect();
        setOnClickListener(v -> {
            // The state changes before the listener runs, so a listener may undo it with deselect().
            if (chipSelected) {
                deselect();
                if (listener != null) listener.chipDeselected(index);
            } else {
                select();
                if (listener != null) listener.chipSelected(index);
            }
        });
    }

    public void select() {
        chipSelected = true;
        background.setColor(selectedColor);
        setTextColor(selectedFontColor);
    }

    public void deselect() {
        chipSelected = false;
        background.setColor(deselectedColor);
        setTextColor(deselectedFontColor);
    }
}
