/*
 * Shared click listener whose kind selects one of four actions, casting owner, holder and item to
 * the types that action needs. Kind 0 forwards a category row click to its adapter, and kind 1
 * deletes an education card along with its sub-field entry. Kind 2 forwards a file action on the
 * image pager, and any other kind forwards an upload option choice together with its dialog.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.model.FilterTeamCategory;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object holder;
    public final Object item;

    public MultiClickListener(Object owner, Object holder, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    // Dispatches the click to the handler selected by kind
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CategoryListViewItemViewHolder c = (CategoryListViewItemViewHolder) holder;
                FilterTeamCategory category = (FilterTeamCategory) this.item;
                CategoryListViewItemCheckboxBaseAdapter.onCategoryItemClick((CategoryListViewItemCheckboxBaseAdapter)
                        this.owner, c, category, view);
                return;
            case 1:
                EditEucationFragment fragment = (EditEucationFragment) this.owner;
                LinearLayout linearLayout = (LinearLayout) this.holder;
                CardView cardView = (CardView) this.item;
                // The form is marked changed before anything else, so even removing a card without
                // a tag counts as an edit.
                fragment.isDirty = true;
                linearLayout.removeView(cardView);
                // The card's tag is its Integer index into subFieldsList; only a tag from 0 up to
                // one below the list size removes an entry.
                if (cardView.getTag() != null) {
                    int position = (int) cardView.getTag();
                    if (position > -1) {
                        KeyValue currentField = fragment.currentField;
                        if (currentField != null && currentField.subFieldsList.size() > position) {
                            fragment.currentField.subFieldsList.remove(position);
                            // Shifting later tags down keeps each remaining card's tag equal to
                            // its list index. After the card tagged 1 is removed from cards tagged
                            // 0, 1 and 2, the last card's tag becomes 1.
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                View child = linearLayout.getChildAt(i);
                                if (child.getTag() instanceof Integer && (int) child.getTag() > position) {
                                    child.setTag((int) child.getTag() - 1);
                                }
                            }
                        }
                    }
                }
                return;
            case 2:
                ImagePageViewerActivity.onFileActionClicked((ImagePageViewerActivity) owner, (ImagePagerAdapter) holder, (ViewPager) item, view);
                return;
            default:
                MediaGalleryUploadScreen.onUploadOptionClick((MediaGalleryUploadScreen) this.owner, (View) this.holder,
                        (AppCompatDialog) this.item, view);
        }
    }
}
