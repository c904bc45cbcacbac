package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that takes every touch itself and ignores it, so neither a swipe nor a tap on a page
 * does anything. Pages change only through setCurrentItem.
 */
public class NonClicableViewPager extends ViewPager {

    public NonClicableViewPager(Context context) {
        super(context);
    }

    public NonClicableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
