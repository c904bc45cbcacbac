/*
 * Long click listener that always throws a RuntimeException, crashing the app for testing, shared
 * as one instance.
 */
package com.ms.engage.ui;

import android.view.View;

public final class TestCrashLongClickListener implements View.OnLongClickListener
{
    public static final TestCrashLongClickListener INSTANCE = new TestCrashLongClickListener();

    @Override
    public final boolean onLongClick(View view)
    {
        // No value is returned because the exception always ends the call.
        throw new RuntimeException("Test Crash for QA purpose");
    }

    private TestCrashLongClickListener()
    {
    }
}
