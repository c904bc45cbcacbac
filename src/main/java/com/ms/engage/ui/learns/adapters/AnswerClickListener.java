/*
 * Dispatches a click either to the answer list's more menu or to the session filter list's tap
 * handler. The type fixed at construction picks the target. The adapter and the two untyped
 * objects are cast to the types that handler needs.
 */
package com.ms.engage.ui.learns.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.model.AnswersModel;
import com.ms.engage.ui.FilterCategoryModel;

public final class AnswerClickListener implements View.OnClickListener {
    public final int type;
    public final Object adapter;
    public final Object first;
    public final Object second;

    /**
     * The objects must match the chosen type, or the casts fail with ClassCastException only when
     * clicked.
     */
    public AnswerClickListener(RecyclerView.Adapter adapter, Object first, Object second, int type) {
        this.type = type;
        this.adapter = adapter;
        this.first = first;
        this.second = second;
    }

    // The type selects which handler receives the click.
    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AnswerAdapter.showMoreMenu((AnswerAdapter) this.adapter, (RecyclerView.ViewHolder) this.first, (AnswersModel) this.second, view);
                return;
            // Any type other than 0 is treated as a filter tap, with first as the category and
            // second as its row holder.
            default:
                ILTSessionFilterAdapter.onFilterClick((ILTSessionFilterAdapter) this.adapter, (FilterCategoryModel) this.first, (com.ms.engage.ui.learns.adapters.ILTSessionFilterAdapter.ViewHolder) this.second, view);
                return;
        }
    }
}
