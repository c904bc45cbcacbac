/*
 * Forwards checked-state changes to one of two fragment handlers chosen by a kind code: 0 goes to
 * the blog setting must-read handler, and any other value goes to the note share link-sharing
 * handler. The stored fragment is cast on each change, so it must match the kind.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

public final class FragmentCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public FragmentCheckedChangeListener(Fragment f, int kind) {
        this.kind = kind;
        this.target = f;
    }

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean checked) {
        switch (kind) {
            case 0 -> BlogSettingFragment.onMustReadChecked(
                    (BlogSettingFragment) target, btn, checked);
            default -> NoteSharePermission.onLinkSharingToggled(
                    (NoteSharePermission) target, btn, checked);
        }
    }
}
