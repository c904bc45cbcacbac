/*
 * One click listener class shared by two screens, with the action picked by kind. Kind 0 confirms
 * deleting a message on the compose screen. Any other kind toggles a skill chip on the skill
 * selection screen.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.ui.learns.SelectLearnSkillActivity;

public final class DialogChipClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    /**
     * target, argument and extra must match the casts for the chosen kind or onClick throws
     * ClassCastException; for kind 0 they are the compose screen, the message and the dialog.
     */
    public DialogChipClickListener(EngageBaseActivity target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                MAComposeScreen.onDeleteMessageConfirmed((MAComposeScreen) this.target, (EngageMMessage) this.argument, (Dialog) this.extra, v);
                break;
            default:
                SelectLearnSkillActivity.toggleSkill((SelectLearnSkillActivity) this.target, (String) this.argument, (Chip) this.extra, v);
                break;
        }
    }
}
