package com.ms.engage.ui.autoVideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder that binds one item of a list of mixed rows. context is the activity that shows the
 * row, found from the row view; a subclass may set it itself.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Activity context;

    public BaseViewHolder(View itemView) {
        super(itemView);
        Context c = itemView.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        context = c instanceof Activity ? (Activity) c : null;
    }

    public abstract void onBind(BaseViewHolder holder, Object item, int position);
}
