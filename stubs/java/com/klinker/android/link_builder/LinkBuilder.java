// Stand-in for the link_builder library's LinkBuilder (com.klinker.android.link_builder): every
// occurrence of each Link's text becomes a clickable span that calls the Link's listener.
package com.klinker.android.link_builder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LinkBuilder {

    private final String text;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(String text) {
        this.text = text;
    }

    public static LinkBuilder from(Context context, String text) {
        return new LinkBuilder(text);
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    public CharSequence build() {
        SpannableString spannable = new SpannableString(text);
        for (Link link : links) {
            if (link.text.isEmpty()) {
                continue;
            }
            for (int start = text.indexOf(link.text); start >= 0; start = text.indexOf(link.text, start + link.text.length())) {
                spannable.setSpan(new LinkSpan(link), start, start + link.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Only colour, typeface and underline are applied; unlike the library's touchable span, no
     * pressed-state background and no long click are handled.
     */
    private static class LinkSpan extends ClickableSpan {
        private final Link link;

        LinkSpan(Link link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            if (link.clickListener != null) {
                link.clickListener.onClick(link.text);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (link.textColor != 0) {
                ds.setColor(link.textColor);
            }
            if (link.typeface != null) {
                ds.setTypeface(link.typeface);
            }
            ds.setUnderlineText(link.underlined);
        }
    }
}
