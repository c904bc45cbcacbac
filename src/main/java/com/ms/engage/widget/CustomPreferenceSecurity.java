/*
 * Settings row whose title view is shown or removed on each bind, according to a flag set by
 * setHeaderVisibility.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A note row of the security settings whose title can be hidden, leaving only its summary.
 */
public class CustomPreferenceSecurity extends Preference {

    /**
     * Defaults to shown, so the row looks like a plain Preference until told otherwise.
     */
    private boolean headerVisible = true;

    public CustomPreferenceSecurity(Context context) {
        super(context);
    }

    public CustomPreferenceSecurity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderVisibility(boolean visible) {
        this.headerVisible = visible;
        // Rows are recycled views, so the change only reaches the screen through a rebind.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        // GONE rather than INVISIBLE, so the hidden title takes no space and the summary moves up.
        if (title != null)
            title.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
    }
}
