package com.ms.engage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/** A grid inside a list row: it does not scroll but is as tall as all its rows. */
public class CustomLeaderBoardGridView extends GridView {

    public CustomLeaderBoardGridView(Context context) {
        super(context);
    }

    public CustomLeaderBoardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLeaderBoardGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** Sets the grid's height in pixels. */
    public void SetHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
