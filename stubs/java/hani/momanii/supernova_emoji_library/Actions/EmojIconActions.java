// Stand-in for the supernova emoji library's EmojIconActions (hani.momanii.supernova_emoji_library):
// ShowEmojIcon opens or closes a row of emoji at the bottom of the root view; a tapped emoji is typed
// into the edit text at the cursor. The button shows selected while the row is open, and the
// KeyboardListener hears the row open and close.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private PopupWindow popup;
    private KeyboardListener keyboardListener;

    public EmojIconActions(Context ctx, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton) {
        this.context = ctx;
        this.rootView = rootView;
        this.editText = emojiconEditText;
        this.emojiButton = emojiButton;
    }

    // Emoji are always drawn by the system font here.
    public void setUseSystemEmoji(boolean useSystemEmoji) {
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public void ShowEmojIcon() {
        if (popup != null && popup.isShowing()) {
            closeEmojIcon();
            return;
        }
        LinearLayout row = new LinearLayout(context);
        // The smileys U+1F600 to U+1F64F.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            TextView emoji = new TextView(context);
            emoji.setText(new String(Character.toChars(codePoint)));
            emoji.setTextSize(24);
            emoji.setPadding(12, 12, 12, 12);
            emoji.setOnClickListener(v -> {
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                editText.getText().replace(Math.min(start, end), Math.max(start, end), ((TextView) v).getText());
            });
            row.addView(emoji);
        }
        HorizontalScrollView panel = new HorizontalScrollView(context);
        panel.setBackgroundColor(0xFFF5F5F5);
        panel.addView(row);
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOnDismissListener(() -> {
            emojiButton.setSelected(false);
            if (keyboardListener != null) keyboardListener.onKeyboardClose();
        });
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        emojiButton.setSelected(true);
        if (keyboardListener != null) keyboardListener.onKeyboardOpen();
    }

    public void closeEmojIcon() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
