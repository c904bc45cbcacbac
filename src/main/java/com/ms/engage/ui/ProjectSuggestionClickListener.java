/*
 * When a project is picked from the share screen's suggestions, this clears the typed text,
 * records the project ID as selected, adds a chip for that project and refreshes the recipient
 * view.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Project;

public final class ProjectSuggestionClickListener implements AdapterView.OnItemClickListener {
    public final ShareScreen screen;
    public final AutoCompleteTextView textView;
    public final ChipGroup chipGroup;

    public ProjectSuggestionClickListener(ShareScreen screen, AutoCompleteTextView textView, ChipGroup chipGroup) {
        this.screen = screen;
        this.textView = textView;
        this.chipGroup = chipGroup;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        textView.setText("");
        // The clicked adapter item must be a MentionModel that wraps a Project, or the casts here
        // throw.
        MentionModel itemAtPosition = (MentionModel) parent.getItemAtPosition(position);
        screen.selectedProjectIds.add(((Project) itemAtPosition.getObj()).getId());
        screen.addProjectChip2(chipGroup, ((Project) itemAtPosition.getObj()).getId());
        screen.updateRecipientView(textView);
    }
}
