/*
 * Builds an AlertDialog whose view is a grid of colour swatches; a click on a swatch reports its
 * colour and the tag to the listener and closes the dialog.
 */
package com.ms.engage.widget.colorpicker;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a grid of colour swatches; tapping one reports it and closes the dialog.
 */
public class ColorDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int newColor, String tag);
    }

    private final AlertDialog dialog;

    ColorDialog(Context context, OnColorSelectedListener listener, String tag, int numColumns,
                ColorShape shape, int[] colors, int selectedColor, String title) {
        float density = context.getResources().getDisplayMetrics().density;
        // Swatches are 48 dp with 6 dp margins: at density 2 that is 96 px squares, 12 px margins
        // and 24 px grid padding.
        int size = Math.round(48 * density);
        int margin = Math.round(6 * density);
        GridLayout grid = new GridLayout(context);
        // A zero or negative column count becomes a single column.
        grid.setColumnCount(Math.max(1, numColumns));
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(grid);
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        // The dialog is created before the swatches because every click handler dismisses it.
        dialog = builder.create();
        for (int color : colors) {
            ImageView swatch = new ImageView(context);
            // A swatch counts as selected only when its int colour, alpha included, equals
            // selectedColor.
            ColorUtils.setColorViewValue(swatch, color, color == selectedColor, shape);
            swatch.setOnClickListener(v -> {
                // A null listener is allowed; the click then just closes the dialog.
                if (listener != null)
                    listener.onColorSelected(color, tag);
                dialog.dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
    }

    public void show() {
        dialog.show();
    }
}
