/*
 * One click listener class serves three unrelated actions chosen by kind, and its owner, holder
 * and item fields are cast to whatever that action needs. Kind 0 deletes an experience card and
 * its entry in the fragment's sub-field list. Kind 1 opens a date picker for a question's text
 * field, and any other kind forwards an upvote to AllReviewsAdapter.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.ui.learns.adapters.AllReviewsAdapter;

public final class MultiActionClickListener5 implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object holder;
    public final Object item;

    public MultiActionClickListener5(Object owner, Object holder, Object item, int kind) {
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
                EditExperienceFragment fragment = (EditExperienceFragment) this.owner;
                LinearLayout linearLayout = (LinearLayout) this.holder;
                CardView cardView = (CardView) this.item;
                String str = EditExperienceFragment.TAG;
                fragment.isDirty = true;
                linearLayout.removeView(cardView);
                // The card's tag must be an Integer and is its index into subFieldsList; negative
                // or out-of-range tags leave the list unchanged. With three entries, tag 2 removes
                // the last one and tag 3 removes nothing.
                if (cardView.getTag() != null) {
                    int position = (int) cardView.getTag();
                    if (position > -1) {
                        KeyValue currentKeyValue = fragment.currentKeyValue;
                        if (currentKeyValue != null && currentKeyValue.subFieldsList.size() > position) {
                            fragment.currentKeyValue.subFieldsList.remove(position);
                        }
                    }
                }
                return;
            case 1:
                ((QuestionInSingleViewAdapter) this.owner).showDatePicker((QuestionsModel) this.holder, (EditText) this.item);
                return;
            // Any kind other than 0 or 1 is an upvote on a review.
            default:
                AllReviewsAdapter.onUpvoteClick((ReviewsModel) this.item, (AllReviewsAdapter) this.owner, (RecyclerView.ViewHolder) this.holder, view);
        }
    }
}
