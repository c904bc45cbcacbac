/*
 * Groups settings rows under a title, adding only the two usual constructors to
 * PreferenceCategory.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/**
 * A titled group of settings rows.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    /**
     * Used when the category is inflated from preference XML.
     */
    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
