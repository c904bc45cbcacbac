package android.support.v4.media;

import android.content.Intent;

/** The app's outlined intent helper. */
public final class l_2 {
    private l_2() {
    }

    /** An intent for the action with the given MIME type. */
    public static Intent a(String action, String type) {
        Intent intent = new Intent(action);
        intent.setType(type);
        return intent;
    }
}
