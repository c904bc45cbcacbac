/*
 * Draws the row of page-indicator dots for the tour: one ImageView per slide inside a LinearLayout
 * inflated from default_indicator. newInstance must run before initialize, because it stores the
 * context and container that initialize uses to build the dots. After that, selectPosition and the
 * two colour setters redraw every dot: the selected one uses the white drawable, the rest use the
 * grey one, and each may get a tint.
 */
package com.ms.engage.tour;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;

public class DefaultIndicatorController implements IndicatorController {

    /**
     * Used as a "no tint" marker: a colour equal to 1 skips the colour filter in selectPosition.
     */
    public static final int DEFAULT_COLOR = 1;

    int selectedColor = DEFAULT_COLOR;
    int unselectedColor = DEFAULT_COLOR;
    int selectedPosition;
    private Context context;
    private int slideCount;
    private List<ImageView> indicatorViews;
    private LinearLayout indicatorContainer;

    @Override
    public void initialize(int slideCount) {
        indicatorViews = new ArrayList<>();
        this.slideCount = slideCount;
        // Resets both colours to -1, which differs from DEFAULT_COLOR. Until a setter replaces
        // them, selectPosition gives every dot an SRC_IN filter with -1.
        selectedColor = -1;
        unselectedColor = -1;
        for (int i=0; i<slideCount; i++){
            ImageView itemImageView = new ImageView(context);
            itemImageView.setImageDrawable(context.getDrawable(R.drawable.indicator_dot_grey));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            indicatorContainer.addView(itemImageView, layoutParams);
            indicatorViews.add(itemImageView);
        }
        selectPosition(0);
    }

    @Override
    public View newInstance(Context context) {
        this.context = context;
        indicatorContainer = (LinearLayout) View.inflate(context, R.layout.default_indicator, null);
        return indicatorContainer;
    }

    @Override
    public void selectPosition(int index) {
        // The index is not range-checked. A value outside 0 to slideCount-1 matches no dot, so
        // every dot gets the grey drawable.
        selectedPosition = index;
        for (int i=0; i<slideCount; i++){
            // Example: with slideCount 4 and index 2, dot 2 gets indicator_dot_white and dots 0, 1
            // and 3 get indicator_dot_grey.
            int drawableId = i==index?(R.drawable.indicator_dot_white):(R.drawable.indicator_dot_grey);
            Drawable drawable = context.getDrawable(drawableId);
            if (selectedColor != DEFAULT_COLOR && i == selectedPosition){
                // mutate() gives this drawable its own state, so the filter does not tint other
                // drawables loaded from the same resource.
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN));
            }
            if (unselectedColor != DEFAULT_COLOR && i != selectedPosition){
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN));
            }
            indicatorViews.get(i).setImageDrawable(drawable);
        }
    }

    @Override
    public void setSelectedIndicatorColor(int color) {
        this.selectedColor = color;
        // Redraws right away at the stored position, so this needs initialize to have run first to
        // create indicatorViews.
        selectPosition(selectedPosition);
    }

    @Override
    public void setUnselectedIndicatorColor(int color) {
        this.unselectedColor = color;
        selectPosition(selectedPosition);
    }

}
