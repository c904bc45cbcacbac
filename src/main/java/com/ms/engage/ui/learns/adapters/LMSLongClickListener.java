/*
 * Records which learning item was long-pressed by storing it as the adapter's selected model.
 */
package com.ms.engage.ui.learns.adapters;

import android.view.View;

import com.ms.engage.model.LearnModel;

public final class LMSLongClickListener implements View.OnLongClickListener {
    public final LMSAdapter adapter;
    public final LearnModel learnModel;

    public LMSLongClickListener(LMSAdapter adapter, LearnModel learnModel) {
        this.adapter = adapter;
        this.learnModel = learnModel;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.adapter.setSelectedModel(this.learnModel);
        // Returning false leaves the long click unconsumed, so other long-press handling on the
        // view can still run.
        return false;
    }
}
