/*
 * Toggles whether the tapped view's CoreValue is selected. The CoreValue is read from the view's
 * tag, and its id is added to or removed from the shared Cache.selectedCoreValues collection. The
 * view's background switches between a rounded highlight and transparent. The callback is then
 * told to refresh.
 */
package com.ms.engage.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.CoreValue;

public final class CoreValueClickListener implements View.OnClickListener {
    public final int coreValueColor;
    public final UiUtility.CoreValueCallBack callback;

    @Override
    public final void onClick(View view) {
        int color = this.coreValueColor;
        UiUtility.CoreValueCallBack callback = this.callback;
        int i = UiUtility.COPY_LINK;
        {
            // The view's tag must hold a CoreValue, or the cast throws ClassCastException.
            CoreValue coreValue = (CoreValue) view.getTag();
            if (Cache.selectedCoreValues.contains(coreValue.id)) {
                // Boxing the id selects remove(Object), so the id is removed as a value and is not
                // taken as a position.
                Cache.selectedCoreValues.remove(Integer.valueOf(coreValue.id));
                view.setBackground(new ColorDrawable(Color.TRANSPARENT));
            } else {
                RoundedColorDrawable drawable = new RoundedColorDrawable(color, ContextCompat.getColor(view.getContext(), R.color.theme_color));
                view.setBackground(drawable);
                Cache.selectedCoreValues.add(coreValue.id);
            }
            // Runs after either branch, so the callback always sees the selection already updated.
            callback.updateCoreValues();
        }
    }

    public CoreValueClickListener(final int coreValueColor, final UiUtility.CoreValueCallBack callback) {
        this.coreValueColor = coreValueColor;
        this.callback = callback;
    }
}
