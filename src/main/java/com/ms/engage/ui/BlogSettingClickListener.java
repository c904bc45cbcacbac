/*
 * Provides one shared click listener instance whose onClick does nothing with the view.
 */
package com.ms.engage.ui;

import android.view.View;

public final class BlogSettingClickListener implements View.OnClickListener {
    public static final BlogSettingClickListener instance = new BlogSettingClickListener();

    private BlogSettingClickListener() {}

    @Override
    public final void onClick(View view) {
    }
}
