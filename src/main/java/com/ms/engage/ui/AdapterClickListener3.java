/*
 * Click listener for RecyclerView rows that binds an adapter and a row position when it is
 * created, then forwards the click to that adapter according to the mode.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterClickListener3 implements View.OnClickListener
{
    public final int mode;
    public final Object adapter;
    /**
     * The position is captured at construction and not read again, so the click reports the
     * position the row had when its listener was set.
     */
    public final int position;

    public AdapterClickListener3(RecyclerView.Adapter adapter, int position, int mode)
    {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            default:
                ToDoRecyclerAdapterNew.showInfoFor((ToDoRecyclerAdapterNew) adapter, position, view);
                break;
            case 0:
                ((CompanyPostAdapterNew) adapter).itemClickListener.onItemClick(view, position);
                break;
        }
    }
}
