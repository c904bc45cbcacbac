/*
 * Checkbox settings row whose icon can be hidden or shown. The visibility passed to setVisibility
 * is stored and applied on each bind, both to the icon and to the frame around it.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * A settings row with a checkbox and an icon that can be hidden.
 */
public class IconCheckBoxPreference extends CheckBoxPreference {

    /**
     * Holds a View visibility constant, not a boolean, so GONE and INVISIBLE give different
     * layouts.
     */
    private int iconVisibility = View.VISIBLE;

    public IconCheckBoxPreference(Context context) {
        super(context);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visibility of the icon, e.g. View.GONE.
     */
    public void setVisibility(int visibility) {
        this.iconVisibility = visibility;
        // The stored value takes effect only on the next bind, which this triggers.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View icon = holder.findViewById(android.R.id.icon);
        if (icon != null)
            icon.setVisibility(iconVisibility);
        // The frame keeps its own width, so it is hidden too; otherwise an empty gap stays where
        // the icon was.
        View frame = holder.findViewById(androidx.preference.R.id.icon_frame);
        if (frame != null)
            frame.setVisibility(iconVisibility);
    }
}
