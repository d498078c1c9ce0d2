// Stand-in for the link_builder library's Link (com.klinker.android.link_builder): the text to make
// clickable, how it looks, and the listener its taps go to.
package com.klinker.android.link_builder;

import android.graphics.Typeface;

public class Link {

    public interface OnClickListener {
        void onClick(String clickedText);
    }

    final String text;
    int textColor;
    Typeface typeface;
    boolean underlined = true;
    OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Link setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    // The pressed highlight is left to the TextView's own selection highlight.
    public Link setHighlightAlpha(float highlightAlpha) {
        return this;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
