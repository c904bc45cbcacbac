/*
 * Shared click listener whose kind picks one of four static handlers, each given target, argument
 * and the clicked view. Kind 0 handles touch ID settings on the passcode screen and kind 1
 * finishes an attachment rename on the share screen. Kind 2 handles a chapter click, and any other
 * value opens a post template preview.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.model.AlertPostTemplate;
import com.ms.engage.model.ChaptersModel;
import com.ms.engage.ui.learns.adapters.ChaptersAdapter;
import com.ms.engage.ui.post.PostTemplateAdapter;

public final class ItemActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * target and argument must match the casts for the chosen kind or onClick throws
     * ClassCastException; any unknown kind falls into the preview branch.
     */
    public ItemActionClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                SetPasscodeScreen.onTouchIdSettingsClick((SetPasscodeScreen) this.target, (Dialog) this.argument, v);
                break;
            case 1:
                ShareScreen.onRenameAttachmentDone((ShareScreen) this.target, (CustomGalleryItem) this.argument, v);
                break;
            case 2:
                ChaptersAdapter.onChapterClick((ChaptersAdapter) this.target, (ChaptersModel) this.argument, v);
                break;
            default:
                PostTemplateAdapter.onPreviewClick((PostTemplateAdapter) this.target, (AlertPostTemplate) this.argument, v);
                break;
        }
    }
}
