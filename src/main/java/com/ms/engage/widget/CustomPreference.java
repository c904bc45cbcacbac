/*
 * Settings row that can recolour its title: setTitleColor stores a colour resource and asks for a
 * rebind, and each bind applies it to the title view.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A settings row whose title colour can be set from a colour resource.
 */
public class CustomPreference extends Preference {

    /**
     * 0 means no colour was set, and the title keeps its theme colour.
     */
    private int titleColorResId;

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleColor(int colorResId) {
        this.titleColorResId = colorResId;
        // Triggers a new onBindViewHolder, where the stored colour is applied.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // The title view may be missing from a custom layout; a colour state list keeps pressed or
        // disabled states if the resource defines them.
        if (title != null && titleColorResId != 0)
            title.setTextColor(ContextCompat.getColorStateList(getContext(), titleColorResId));
    }
}
