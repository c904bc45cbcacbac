package com.ms.engage.tour;

import android.content.Context;
import android.view.View;

/** Draws which slide of a tour is shown. newInstance comes first and gives the view to place. */
public interface IndicatorController {
    View newInstance(Context context);

    void initialize(int slideCount);

    void selectPosition(int index);

    void setSelectedIndicatorColor(int color);

    void setUnselectedIndicatorColor(int color);
}
