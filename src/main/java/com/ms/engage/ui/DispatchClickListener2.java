/*
 * Sends a view click to one of two static handlers, chosen by kind and given the stored edit text
 * and argument. Kind 0 calls FeedDetailsView.onEditorButtonClick with a String argument. Any other
 * kind calls QuestionInSingleViewAdapter.onColleagueListClick with a QuestionsModel.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.EditText;

import com.ms.engage.model.QuestionsModel;

public final class DispatchClickListener2 implements View.OnClickListener {

    public final Object owner;

    public final int kind;
    public final EditText editText;
    public final Object argument;

    /**
     * The owner and argument must match the types that kind casts to, or the click throws
     * ClassCastException.
     */
    public DispatchClickListener2(Object obj, EditText editText, Object obj2, int i5) {
        this.kind = i5;
        this.owner = obj;
        this.editText = editText;
        this.argument = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditText editText = this.editText;
        Object obj = this.argument;
        Object obj2 = this.owner;
        switch (this.kind) {
            case 0:
                FeedDetailsView.onEditorButtonClick((FeedDetailsView) obj2, editText, (String) obj, view);
                break;
            default:
                QuestionInSingleViewAdapter.onColleagueListClick((QuestionInSingleViewAdapter) obj2, editText, (QuestionsModel) obj, view);
                break;
        }
    }
}
