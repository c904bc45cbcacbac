/*
 * Click listener that maps nine modes and a default to actions on different screens. These include
 * stopping the audio player, toggling the side menu, opening a feed's extra info, dismissing a
 * dialog, several screen handlers, toggling a skill checkbox and focusing the share message input.
 * The target is cast to the type its mode needs only when clicked, so the target and mode must
 * match.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.model.SkillModel;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.Objects;

import ms.imfusion.model.BaseGridModel;

public final class SkillItemClickListener implements View.OnClickListener
{
    public final int mode;
    public final Object target;

    public SkillItemClickListener(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
            case 0:
            {
                // Mode 0 stops AudioExoService and then clears the activity's bottom player.
                BaseActivity activity = (BaseActivity) target;
                SoftReference<BaseActivity> baseInstance = BaseActivity.baseIntsance;
                Objects.requireNonNull(activity);
                activity.stopService(new Intent(activity, AudioExoService.class));
                activity.cleanPlayerBottom();
                break;
            }
            // Mode 1 updates the static SlideMenuAdapter.selParentID, which is shared state
            // outside this adapter, before it toggles the drawer.
            case 1:
            {
                BottomMenuAdapter adapter = (BottomMenuAdapter) target;
                Objects.requireNonNull(adapter);
                // Remembers the parent of the selected menu item before toggling the drawer
                if (MenuDrawer.getSelectedIndex() > -1
                        && adapter.context.slideMenuAdapter.items.size() > MenuDrawer.getSelectedIndex()) {
                    // Reached only when the selected index lies within items. A null model or
                    // parent "-1" resets selParentID to "-1"; an out-of-range index leaves it
                    // unchanged.
                    BaseGridModel model = adapter.context.slideMenuAdapter.items.get(MenuDrawer.getSelectedIndex());
                    if (model != null && !model.modelParentID.equals("-1")) {
                        SlideMenuAdapter.selParentID = model.modelParentID;
                    } else {
                        SlideMenuAdapter.selParentID = "-1";
                    }
                }
                MenuDrawer menuDrawer = adapter.context.mMenuDrawer;
                // When the drawer has not been created, the toggle is skipped without an error.
                if (menuDrawer != null) {
                    menuDrawer.toggleMenu();
                }
                break;
            }
            // Any mode above 8 moves focus to the share screen's message input.
            default:
                ((ShareScreen) target).messageInput.requestFocus();
                break;
            case 2:
            {
                FeedDetailsView feedView = (FeedDetailsView) target;
                String feedAdditionalInfoUrl = feedView.feed.feedAdditionalInfoUrl;
                // The tracker view opens only when the feed has a non-empty additional info URL,
                // so a null or empty URL makes the click do nothing.
                if (feedAdditionalInfoUrl != null && !feedAdditionalInfoUrl.isEmpty()) {
                    UiUtility.openTrackerView(feedView.feed.feedAdditionalInfoUrl, feedView);
                }
                break;
            }
            case 3:
                MAComposeScreen.onComposeClick((MAComposeScreen) target, view);
                break;
            case 4:
                // Mode 4 dismisses the dialog passed in as the target.
                AppCompatDialog dialog = (AppCompatDialog) target;
                dialog.dismiss();
                break;
            case 5:
                NoteSharePermission.onCopyLinkClicked((NoteSharePermission) target, view);
                break;
            case 6:
                PageDetailActivity.onPageViewClick((PageDetailActivity) target, view);
                break;
            case 7:
                ProjectMembersScreen.startSearch((ProjectMembersScreen) target, view);
                break;
            case 8:
            {
                // In mode 8 the clicked view must be a CheckedTextView whose tag is its
                // SkillModel.
                SelectSkillsFragment.SkillsAdapter skillsAdapter = (SelectSkillsFragment.SkillsAdapter) target;
                Objects.requireNonNull(skillsAdapter);
                CheckedTextView checkedView = (CheckedTextView) view;
                // The checkbox and tempSkillList are kept in step. A checked item is unchecked and
                // then removed, while an unchecked item is added and then checked.
                if (checkedView.isChecked()) {
                    checkedView.setChecked(false);
                    skillsAdapter.tempSkillList.remove((SkillModel) view.getTag());
                } else {
                    skillsAdapter.tempSkillList.add((SkillModel) view.getTag());
                    checkedView.setChecked(true);
                }
                break;
            }
        }
    }
}
