/*
 * Runs one of three click actions chosen by type, with four stored objects whose meaning depends
 * on that type. Type 0 removes a mention chip from the share screen and undoes its selection, type
 * 1 submits a vote on a question feed, and any other type forwards a hashtag tap.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Project;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.ui.feed.questions.BaseQuestionsFeedListFragment;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;

import java.util.Objects;

public final class MultiActionClickListener7 implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int type;

    /**
     * Argument order matters: each case casts first to fourth to fixed classes, and a mismatch
     * throws ClassCastException on click.
     */
    public MultiActionClickListener7(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    public final void onClick(View view) {
        switch (this.type) {
            // Type 0: first is the ShareScreen, second the text view whose adapter is a
            // TeamPeopleSelector, third an optional BlogSettingFragment, fourth the ChipGroup
            // holding the clicked chip.
            case 0: {
                ShareScreen shareScreen = (ShareScreen) this.first;
                AutoCompleteTextView textView = (AutoCompleteTextView) this.second;
                Fragment fragment = (Fragment) this.third;
                ChipGroup chipGroup = (ChipGroup) this.fourth;
                int i = ShareScreen.ALERT_PREVIEW;
                // Fails at once with NullPointerException when no ShareScreen was given.
                Objects.requireNonNull(shareScreen);
                // The clicked chip carries its MentionModel as its tag; the wrapped object is
                // either a user or is treated as a team.
                MentionModel tag = (MentionModel) view.getTag();
                Object obj = tag.getObj();
                if (obj instanceof EngageUser) {
                    shareScreen.selectedUsers.remove(obj);
                    ((TeamPeopleSelector) textView.getAdapter()).removeSelectedMentionModel(tag);
                    // Users are also removed from the shared compose cache, keyed by email id.
                    Cache.selectedComposeUsers.remove(((EngageUser) obj).emailId);
                } else {
                    // A preset team chip stays when the team may not be changed
                    if (shareScreen.hideTeam && (shareScreen.isTeamShare || shareScreen.isProject) && shareScreen.project != null) {
                        // Returning here also skips removing the chip, so it stays on screen.
                        return;
                    }
                    shareScreen.selectedProjects.remove(obj);
                    // Any object that is not an EngageUser is cast to Project here.
                    shareScreen.selectedProjectIds.remove(((Project) obj).getId());
                    ((TeamPeopleSelector) textView.getAdapter()).removeSelectedMentionModel(tag);
                    shareScreen.updateWikiAndMentionState();
                    if (fragment != null) {
                        ((BlogSettingFragment) fragment).hideCC();
                    }
                }
                // The chip leaves the group only after the selection lists are updated, and then
                // the screen is told the group changed.
                chipGroup.removeView((Chip) view);
                shareScreen.onChipRemoved(chipGroup);
                return;
            }
            case 1:
                BaseQuestionsFeedListFragment.submitVote((BaseQuestionsFeedListFragment) this.first, (EditText) this.second, (String) this.third, (Feed) this.fourth, view);
                return;
            default:
                HashTagChooserFragment.onTagClick((FrameLayout) this.first, (HashTagChooserFragment) this.second, (HashtagModel) this.third, (View) this.fourth, view);
                return;
        }
    }
}
