package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.widget.MAPdfViewer;

/**
 * Click listener that pairs a position with either a notifications adapter or a PDF viewer, and
 * the constructor that is called sets the mode.
 */
public final class IndexedClickListener implements View.OnClickListener
{
    public final int mode;
    public final int position;
    public final Object target;

    /**
     * This constructor takes the target first and sets mode 0, which deletes the notification at
     * the given position.
     */
    public IndexedClickListener(NotificationsRecyclerAdapter target, int position)
    {
        this.mode = 0;
        this.target = target;
        this.position = position;
    }

    /**
     * This constructor takes the position first and sets mode 1, which navigates the PDF viewer by
     * that position.
     */
    public IndexedClickListener(int position, MAPdfViewer target)
    {
        this.mode = 1;
        this.position = position;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            // Mode 1 is the only other value the constructors set, so it is the only mode that
            // reaches the default branch.
            default:
                MAPdfViewer.onNavigateClick(position, (MAPdfViewer) target, view);
                break;
            case 0:
                NotificationsRecyclerAdapter.onDeleteClicked((NotificationsRecyclerAdapter) target, position, view);
                break;
        }
    }
}
