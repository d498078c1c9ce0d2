// Stand-in for the TutoShowcase library (com.github.florent37.tutoshowcase): a dimmed overlay holding
// the given layout over the whole window; a tap dismisses it and the Listener then hears of it.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TutoShowcase {

    public interface Listener {
        void onDismissed();
    }

    private final ViewGroup window;
    private final FrameLayout overlay;
    private Listener listener;

    private TutoShowcase(Activity activity) {
        window = (ViewGroup) activity.getWindow().getDecorView();
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> dismiss());
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(int layoutRes) {
        overlay.removeAllViews();
        LayoutInflater.from(overlay.getContext()).inflate(layoutRes, overlay, true);
        return this;
    }

    public TutoShowcase setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public TutoShowcase show() {
        if (overlay.getParent() == null) {
            window.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    // The Listener is told after the overlay is gone, on the next pass of the main loop, so a
    // listener cleared right after dismiss() is not called.
    public void dismiss() {
        if (overlay.getParent() == null) {
            return;
        }
        window.removeView(overlay);
        window.post(() -> {
            if (listener != null) {
                listener.onDismissed();
            }
        });
    }
}
