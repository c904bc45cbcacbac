package com.ms.engage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.ms.engage.R;

/**
 * A borderless, non-cancelable dialog showing the given progress layout. Its views can be looked
 * up as soon as it is built.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Shows "current/total" in the layout's progress_text_view, when it has one.
     */
    public void setProgress(String current, String total) {
        TextView text = findViewById(R.id.progress_text_view);
        if (text != null)
            text.setText(current + "/" + total);
    }
}
