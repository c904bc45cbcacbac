package com.ms.engage.ui;

import android.content.Intent;

/** The app's outlined intent helper. */
public final class TypedIntentFactory {
    private TypedIntentFactory() {
    }

    /** An intent for the action with the given MIME type. */
    public static Intent forActionAndType(String action, String type) {
        Intent intent = new Intent(action);
        intent.setType(type);
        return intent;
    }
}
