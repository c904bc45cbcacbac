package com.chinalwb.are.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the rich-text editor's ColorPickerView (com.chinalwb.are is not served): a row of
 * colour swatches, the default colour first and then ColorDialog's palette, hidden until its tool
 * item opens it. A tap on a swatch closes the row and reports the colour.
 */
public class ColorPickerView extends LinearLayout {
    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    private static final int[] FALLBACK_PALETTE = {Color.BLACK, Color.RED, 0xFFFF9800, 0xFF4CAF50, Color.BLUE, 0xFF9C27B0};

    private int mDefaultColor = Color.BLACK;
    private ColorPickerView secondColorPicker;
    private OnColorPickedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setmDefaultColor(int color) {
        mDefaultColor = color;
    }

    public int getmDefaultColor() {
        return mDefaultColor;
    }

    /** The picker that closes when this one opens. */
    public void setSecondColorPicker(ColorPickerView secondColorPicker) {
        this.secondColorPicker = secondColorPicker;
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    /** Opens the row with the current palette, or closes it when open. */
    public void toggle() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return;
        }
        if (secondColorPicker != null) {
            secondColorPicker.setVisibility(GONE);
        }
        removeAllViews();
        for (int color : palette()) {
            addView(swatch(color));
        }
        setVisibility(VISIBLE);
    }

    private List<Integer> palette() {
        List<Integer> colors = new ArrayList<>();
        colors.add(mDefaultColor);
        if (ColorDialog.colorPalette != null) {
            for (String value : ColorDialog.colorPalette) {
                try {
                    colors.add(Color.parseColor(value.startsWith("#") ? value : "#" + value));
                } catch (IllegalArgumentException ignored) {
                    // not a colour: left out
                }
            }
        }
        if (colors.size() == 1) {
            for (int color : FALLBACK_PALETTE) {
                colors.add(color);
            }
        }
        return colors;
    }

    private View swatch(int color) {
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(32 * density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(Math.round(2 * density), ColorDialog.themeColor);
        View view = new View(getContext());
        view.setBackground(circle);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        view.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.onColorPicked(color);
            }
        });
        return view;
    }
}
