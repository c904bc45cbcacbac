/*
 * Applies a choice from a task-detail option dialog. labels, values and colors are parallel
 * vectors read at the chosen position: they give the title view's text, the page subtitle stored
 * on AdvancedTaskDetails and the colour swatch's background. It then marks the details as changed
 * and closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.utils.StringBuilderFactory;

import java.util.Vector;

class TaskDetailsClickListener implements DialogInterface.OnClickListener {

    final AdvancedTaskDetails details;
    final TextView titleView;
    final Vector labels;
    final Vector values;
    final Vector colors;
    final ImageView colorView;

    TaskDetailsClickListener(AdvancedTaskDetails details, TextView titleView, Vector labels, Vector values, Vector colors, ImageView colorView) {
        this.details = details;
        this.titleView = titleView;
        this.labels = labels;
        this.values = values;
        this.colors = colors;
        this.colorView = colorView;
    }


    @Override
    public void onClick(DialogInterface interfac, int position) {
        // position must be a valid index in labels and values, or get throws.
        String name = labels.get(position).toString();
        titleView.setText(name);
        details.pageSubtitle = StringBuilderFactory.startingWith("").append(values.get(position)).toString();

        String color;
        // colors may be null or hold null or empty entries, which fall back to the grey_about
        // colour. A non-empty entry must be a colour string that Color.parseColor accepts, or it
        // throws IllegalArgumentException.
        if (colors != null && (color = (String) colors.get(position)) != null && color.length() > 0)
            colorView.setBackgroundColor(Color.parseColor(colors.get(position).toString()));
        else
            colorView.setBackgroundResource(R.color.grey_about);
        // Records that an option was picked.
        details.hasChanges = true;
        interfac.dismiss();
    }
}
