package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A checkbox settings row whose title is set as text.
 */
public class CustomCheckBoxPreference extends IconCheckBoxPreference {

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }
}
