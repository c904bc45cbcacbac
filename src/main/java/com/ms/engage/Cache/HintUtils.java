package com.ms.engage.Cache;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.utils.KUtility;

/** Sets a field's hint from its label and the required-field mark. */
public final class HintUtils {

    public static void setRequiredHint(StringBuilder label, String suffix, KUtility utility, TextInputLayout layout) {
        DebugLogger.setHintLabel(label, suffix, utility, layout);
    }
}
