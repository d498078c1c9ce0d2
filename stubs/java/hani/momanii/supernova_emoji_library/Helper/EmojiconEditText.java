// Stand-in for the supernova emoji library's EmojiconEditText (hani.momanii.supernova_emoji_library):
// an EditText; emoji are drawn by the system font.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Emoji are always drawn by the system font here.
    public void setUseSystemDefault(boolean useSystemDefault) {
    }
}
