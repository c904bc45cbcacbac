/*
 * Shared singleton success callback for a Task that yields a language code; the undetermined code
 * und is skipped, and any other code is wrapped in a Locale.
 */
package com.ms.engage.utils;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Locale;

public final class LanguageSuccessListener implements OnSuccessListener<String> {
    public static final LanguageSuccessListener INSTANCE = new LanguageSuccessListener();
    private LanguageSuccessListener() {
    }

    @Override
    public void onSuccess(String languageCode) {
        if (languageCode.equals("und")) {
        } else {
            Locale locale = new Locale(languageCode);
        }
    }
}
