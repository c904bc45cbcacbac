package textutil;

import android.widget.EditText;

/** Reads a text field's input. */
public final class CaptionTextReader {
    private CaptionTextReader() {
    }

    /** The field's text without leading and trailing spaces. */
    public static String readText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
